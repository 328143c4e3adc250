/*
 * Ticket data for a barcode: the device id, the seed reply and the traveller types.
 * NetworkUtils.createBarcodeGenerator fills these fields after construction.
 */
package com.evdetor.sb.farego.models.viewModels;

import android.content.Context;

import com.evdetor.sb.farego.models.response.GetSeedResponse;

public class BarCodeViewModel {
    public String deviceId;
    public GetSeedResponse encryptedSeedResponse;
    public TravellerTypeViewModel companionViewModel;

    public BarCodeViewModel(Context context) {
    }
}
