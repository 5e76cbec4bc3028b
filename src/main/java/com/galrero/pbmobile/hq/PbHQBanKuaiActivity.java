/*
 * Builds a screen with a title bar, a back and a search button, and a list whose
 * ContractListAdapter starts on an empty contract list. onPreCreated sets the layout first and
 * then wires every view, and onClick acts only on the back button's id, closing the screen.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.ContractListAdapter;
import com.galrero.uimanager.data.PbNameTableItem;

import java.util.ArrayList;

public class PbHQBanKuaiActivity extends PbBaseActivity implements View.OnClickListener{

    private View titleBar;
    private ImageView backButton;
    private ImageView searchButton;

    private ListView listView;
    private ContractListAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // The layout must be set before updatePageName runs, because its findViewById calls look
        // up views in this layout.
        setContentView(R.layout.pb_hq_bankuai_pager);

        updatePageName();
    }

    private void updatePageName() {
        titleBar = findViewById(R.id.incl_head_titlebar);

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);

        searchButton =  (ImageView) findViewById(R.id.img_public_head_right_search);

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);

        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listView1);
        ArrayList<PbNameTableItem> contracts = new ArrayList<PbNameTableItem>();

        // The adapter is built only once, so if updatePageName runs again the existing adapter is
        // reattached instead of being replaced.
        if (adapter == null) {
            adapter = new ContractListAdapter(this, contracts);
        }
        listView.setAdapter(adapter);
    }

    //region OnClick
    @Override
    public void onClick(View view) {
        // Only the back button's id has a case; a click on the search button matches nothing and
        // has no effect.
        switch (view.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
        }
    }
    //endregion
}
