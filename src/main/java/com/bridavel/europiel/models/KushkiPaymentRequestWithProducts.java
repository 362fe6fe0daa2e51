/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridavel.europiel.models;

public class KushkiPaymentRequestWithProducts
{
}
