/*
 * Marks a row view with its holder as the tag and attaches the shared click listener.
 */
package com.talrabex.android.input.simeji.theme.components;

import android.view.View;

public class ViewHolder {
    public View itemView;
    
    public ViewHolder(View v, final View.OnClickListener listener) {
        itemView = v;
        itemView.setTag(this);
        itemView.setOnClickListener(listener);
    }
}
