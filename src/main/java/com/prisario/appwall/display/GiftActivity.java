/*
 * Builds its views in code: a ListView stacked over an empty-text view, fed by an adapter that
 * reads the gifts list. loadGifts fills that list from the AppWallManager's gift loader through a
 * GiftFilter and refreshes the adapter. After the first load the screen registers as a data-change
 * listener, reloading on each change, and unregisters in onDestroy. A tap hands the gift at that
 * row to openGift.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.wall.GiftDataSource;
import appwall.AppWallManager;
import filter.GiftFilter;
import net.fast.web.browser.R;
import settings.WallSettings;

/**
 * The app wall: a list of the available gifts, each opening its download page when tapped. The
 * list follows changes of the held gifts while the screen is open.
 */
public class GiftActivity extends Activity implements GiftDataSource.DataChangeListener {

    /**
     * Intent extra holding the row to scroll to; onCreate reads it with 0 as default.
     */
    private static final String KEY_POSITION = "KEY_POSITION";

    /**
     * The one list both the adapter and the click handler index; loadGifts replaces its contents
     * wholesale.
     */
    private final List<GiftEntity> gifts = new ArrayList<>();
    private final GiftAdapter adapter = new GiftAdapter();

    /** Opens the wall with the gift at position (0 for the first) scrolled into view. */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra(KEY_POSITION, position);
        // A context that is not an Activity (a service or the application) can only start an
        // activity with NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the window starts in that mode.
        if (WallSettings.isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.gift_wall_empty);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ListView swaps in emptyView whenever the adapter count is 0, for example when the
        // query returns null.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes gifts directly; this holds because the list has no
                // header rows and the adapter counts gifts.
                AppWallManager.getInstance().openGift(gifts.get(position));
            }
        });
        setContentView(root);
        loadGifts();
        // Runs after loadGifts so the rows exist when the selection is set.
        listView.setSelection(getIntent().getIntExtra(KEY_POSITION, 0));
        // Added after the first load; onDestroy removes it so the manager no longer calls a
        // finished screen.
        AppWallManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        AppWallManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        loadGifts();
    }

    private void loadGifts() {
        // Cleared first so gifts gone from the loader do not linger; a null result leaves the list
        // empty.
        gifts.clear();
        List<GiftEntity> available = (List<GiftEntity>) AppWallManager.getInstance().getGiftLoader().queryGifts(new GiftFilter());
        if (available != null) {
            gifts.addAll(available);
        }
        // Every change to gifts must be followed by this call, or the ListView works from a stale
        // count.
        adapter.notifyDataSetChanged();
    }

    private int dp(float value) {
        // Converts dp to pixels with the screen density and truncates: 16 dp at density 2.0 gives
        // 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not tied to a gift across reloads.
            return position;
        }

        /** A row is an icon beside the gift's name and, below it, its title. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row was built by this method, so the cast and the child order (icon at 0,
            // text at 1) hold.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(GiftActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), dp(8), dp(16), dp(8));
                ImageView icon = new ImageView(GiftActivity.this);
                row.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
                TextView text = new TextView(GiftActivity.this);
                text.setPadding(dp(16), 0, 0, 0);
                // Width 0 with weight 1 gives the text all the width left beside the 48 dp icon.
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            GiftEntity gift = gifts.get(position);
            // Glide runs on every bind, recycled rows included, so the new gift's icon replaces
            // the previous one.
            Glide.with(GiftActivity.this).load(gift.getIconUrl()).into((ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(gift.getName() + "\n" + gift.getTitle());
            return row;
        }
    }
}
