package com.talrevik.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrevik.sdk.adapter.AccountListAdapter;

/**
 * Dropdown list of the accounts used on this device, shown under the current account on
 * LoginUserActivity. A tap makes that account current, closes the list and tells the listener.
 */
public class AccountPopWindow extends PopupWindow {

    private ListView listView;
    private AccountListAdapter accountListAdapter;
    private AccountListAdapter.IOnItemSelectListener itemSelectListener;

    public AccountPopWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter switches the current user before the listener re-reads it.
                accountListAdapter.refreshData(position);
                dismiss();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemClick(position);
                }
            }
        });
        setContentView(listView);
        // Focusable so a touch outside or the back key closes it, as a dropdown does.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAccountListAdapter(AccountListAdapter adapter) {
        this.accountListAdapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setItemSelectListener(AccountListAdapter.IOnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
