/*
 * An empty type with no fields or methods.
 */
package com.bridavel.europiel.models;

public class AccountHolderInfo {
}
