package com.telvinix.hgg_lebo.letool;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * A tap on a receiver's row, with the row's position.
 */
public interface OnItemClickListener {

    void onClick(int position, LelinkServiceInfo lelinkServiceInfo);
}
