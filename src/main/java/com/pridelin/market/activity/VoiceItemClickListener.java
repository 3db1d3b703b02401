/*
 * When a row is picked, the dialog returns its voices entry at that position under the
 * voice_string extra. It uses result code -1, the value of Activity.RESULT_OK, and then finishes.
 */
package com.pridelin.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class VoiceItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final ChooseDlg dialog;

    VoiceItemClickListener(ChooseDlg dlgvoice) {
        dialog = dlgvoice;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        Intent intent = new Intent();
        intent.putExtra("voice_string", dialog.voices[i]);
        dialog.setResult(-1, intent);
        dialog.finish();
    }
}
