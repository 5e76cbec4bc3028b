/*
 * Checks that a row of ContractListAdapter hides its tv_extra view until the adapter's showExtra
 * flag is set. The adapter is built in a plain Activity over a list with one name table item.
 */
package com.galrero.pbmobile.hq.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbNameTableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractListAdapterTest {

    @Test
    public void rowShowsTheExtraFieldOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PbNameTableItem item = new PbNameTableItem();
        item.ContractName = "沪铜 2707";
        item.ContractID = "cu 2707";
        ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
        items.add(item);
        ContractListAdapter adapter = new ContractListAdapter(activity, items);
        // A first row is inflated here, with a null convertView and a FrameLayout as parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(View.GONE, row.findViewById(R.id.tv_extra).getVisibility());
        adapter.showExtra = true;
        // The earlier row comes back as convertView with a null parent, so the flag has to take
        // effect on a reused row, not only on a newly inflated one.
        assertEquals(View.VISIBLE, adapter.getView(0, row, null).findViewById(R.id.tv_extra).getVisibility());
    }
}
