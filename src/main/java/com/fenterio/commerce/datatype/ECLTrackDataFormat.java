package com.fenterio.commerce.datatype;

/**
 * Format of the encrypted track data a card reader delivers, sent as ssl_enc_track_data_format.
 */
public enum ECLTrackDataFormat {
    MAGTEK("MagTek"),
    ID_TECH("IDTech");

    private final String convergeGatewayString;

    ECLTrackDataFormat(String convergeGatewayString) {
        this.convergeGatewayString = convergeGatewayString;
    }

    public String getConvergeGatewayString() {
        return convergeGatewayString;
    }
}
