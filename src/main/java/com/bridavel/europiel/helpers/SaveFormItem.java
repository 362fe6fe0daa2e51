/*
 * Holds one form field as an id and value pair. The id is fixed at construction; set_Value can
 * replace the value.
 */
package com.bridavel.europiel.helpers;

public class SaveFormItem {
    private String _Id;
    private String _Value;

    public SaveFormItem(String id, String value) {
        _Id = id;
        _Value = value;
    }

    public String get_Id() {
        return _Id;
    }

    public String get_Value() {
        return _Value;
    }

    public void set_Value(String _Value) {
        this._Value = _Value;
    }
}
