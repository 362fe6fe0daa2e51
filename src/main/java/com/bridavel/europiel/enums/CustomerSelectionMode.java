package com.bridavel.europiel.enums;

/**
 * Which customers an area selection covers, per the note below.
 */
public enum CustomerSelectionMode {
    //Si el usuario se elegira a si mismo... Si es otra persona relacionada al usuario logueado y si es multiple selection(Another + Logged user)
    single,
    another,
    multiple
}
