package com.velsazo.framework.user;

import java.io.Serializable;

/**
 * The barcode of the student card. Filled by plain Gson, so the field names are the JSON keys;
 * type is one of the kBarcodeFormat names that SCFBarCodeUtils knows.
 */
public class StudentBarcode implements Serializable {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
