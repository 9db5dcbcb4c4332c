/*
 * Lists the stored Sina Weibo accounts and lets the user add another one. loadAccounts reads every
 * saved token from the "accounts" preferences and leaves out the entry whose uid matches the
 * inherited current accessToken. It then appends that current token, so the current account shows
 * once, at the end. The list supports long-press multi-selection. Taps and selections are handled
 * by AccountItemClickListener and AccountsChoiceListener, which both receive this activity.
 */
package org.pribenia.lightwb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pribenia.weibo.sina.SinaWeiboAccessToken;

public class AccountsActivity extends AccountBaseActivity {

    ListView listView;
    ArrayAdapter<SinaWeiboAccessToken> adapter;



    /**
     * Each preference value is parsed as JSON into a token. Stored entries are not checked against
     * each other, so only the current uid is de-duplicated.
     */
    private List<SinaWeiboAccessToken> loadAccounts() {
        List<SinaWeiboAccessToken> accounts = new ArrayList<>();
        // getAll returns Map<String,?>, and the unchecked cast relies on every stored value being
        // a JSON string. A value of any other type fails with ClassCastException when it is read
        // in the loop.
        Map<String, String> accountsMap = (Map<String, String>) getSharedPreferences("accounts", Context.MODE_PRIVATE).getAll();
        Iterator<String> iterator = accountsMap.values().iterator();
        while (iterator.hasNext()) {
            String account = iterator.next();
            Gson gson = new Gson();
            if (!gson.fromJson(account, SinaWeiboAccessToken.class).getUid().equals(accessToken.getUid()))
                accounts.add(gson.fromJson(account, SinaWeiboAccessToken.class));
        }
        // Appending accessToken after the loop puts the current account at the end of the list,
        // even when it was never saved to the preferences.
        accounts.add(accessToken);
        return accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        listView = (ListView) findViewById(R.id.aa_accounts_list);
        List<SinaWeiboAccessToken> accounts = loadAccounts();
        // simple_list_item_activated_1 shows each row as the token's toString() and highlights
        // rows while they are checked in selection mode.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, accounts);
        listView.setAdapter(adapter);
        // With MULTIPLE_MODAL, a long press starts an action mode that the listener set below
        // controls.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        setShadowResource(R.drawable.shadow_left);
        // toolbar comes from the base class and may be null.
        if (toolbar != null)
            autoLoginDisabled = true;
        listView.setOnItemClickListener(new AccountItemClickListener(this));
        listView.setMultiChoiceModeListener(new AccountsChoiceListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.accounts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Adding an account opens the login screen on top of this one.
            case R.id.action_add_account:
                startActivity(new Intent(this, SinaLoginActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
