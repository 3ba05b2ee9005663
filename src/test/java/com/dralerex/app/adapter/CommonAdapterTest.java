/*
 * Checks how CommonAdapter turns articles into rows. An article's showType picks the row's view
 * type and layout. A ListBlock is flattened into a title row, its articles and a read-more row,
 * and only the article rows accept clicks.
 */
package com.dralerex.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dralerex.app.R;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.ListBlock;
import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

    /**
     * Builds a minimal article with title "t" plus the id; only showType affects the rows.
     */
    private static ArticleItem article(String id, int showType) {
        ArticleItem item = new ArticleItem();
        item.id = id;
        item.title = "t" + id;
        item.showType = showType;
        return item;
    }

    @Test
    public void showTypePicksRowLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdapter adapter = new CommonAdapter(activity);
        // showTypes 0 to 3 map to single, three, long and no-picture rows. The unlisted 4 falls
        // back to a single row.
        adapter.add(new ArticleItem[]{article("1", 0), article("2", 1), article("3", 2), article("4", 3), article("5", 4)});
        assertEquals(Arrays.asList(CommonAdapter.TYPE_SINGLE, CommonAdapter.TYPE_THREE, CommonAdapter.TYPE_LONG,
                CommonAdapter.TYPE_NO_PIC, CommonAdapter.TYPE_SINGLE), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        FrameLayout parent = new FrameLayout(activity);
        // Each layout is recognised by a view id only it holds; the no-picture row has no
        // R.id.image at all.
        assertNotNull(adapter.getView(0, null, parent).findViewById(R.id.image));
        assertNotNull(adapter.getView(1, null, parent).findViewById(R.id.imageThird));
        assertNotNull(adapter.getView(2, null, parent).findViewById(R.id.imageTotal));
        assertEquals(null, adapter.getView(3, null, parent).findViewById(R.id.image));
    }

    @Test
    public void blockTitleAndReadMoreRowsAreNotClickable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonAdapter adapter = new CommonAdapter(activity);
        // Gson reads the unquoted names and single quotes leniently; the block holds one article.
        ListBlock block = new Gson().fromJson("{name:'块', action:'xue://search?keyword=a', list:[{id:'9', showType:0}]}", ListBlock.class);
        adapter.setData(Arrays.asList(block));
        // Three rows: the block's title, its one article and the read-more row.
        assertEquals(3, adapter.getCount());
        assertEquals(CommonAdapter.TYPE_TITLE, adapter.getItemViewType(0));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals(CommonAdapter.TYPE_READ_MORE, adapter.getItemViewType(2));
        assertFalse(adapter.isEnabled(2));
    }
}
