/*
 * Feeds a list of Game beans to a list widget, one row per game, and opens a game's web page when
 * its row is tapped. A row view is inflated only when none is recycled, and its ViewHolder is
 * filled once by ViewInjector2 and kept in the view's tag for later binds. Each bind shows a
 * placeholder icon, starts the remote icon load, sets name and status, and attaches a tap listener
 * for that row's game.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.game.GameWebviewFragment;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.List;

public final class GameListAdapter extends BaseAdapter {

    private Context context;

    private List<Game> games;

    public GameListAdapter(Context context, List<Game> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so the widget shows an empty list instead of calling
        // into the list.
        return games == null ? 0 : games.size();
    }

    @Override
    public final Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as its id, so ids follow positions and are not stable across
        // list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a new holder; a recycled view already carries one in
        // its tag, which the next statement reads.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lib_item_game"), null);
            ViewHolder holder = new ViewHolder();
            ViewInjector2.inject(holder, convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Game game = games.get(position);

        // Resets the icon to the placeholder first so a recycled row does not keep the previous
        // game's picture while the new icon loads.
        holder.icon.setImageResource(ResourceUtil.getResId(context, "lib_account_mygame", "drawable"));
        ImageLoader.getInstance(context).loadForAdapter(holder.icon, game.getIcon(), this);
        holder.name.setText(game.getName());
        holder.status.setText(game.getStatus());
        // The listener is replaced on every bind so the captured game always matches the row's
        // current position, even after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent intent = ActivityContainer.createIntent(context, GameWebviewFragment.class);
                // The Game bean travels under "extraGame" for the web view screen to read.
                intent.putExtra("extraGame", game);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Its fields are set by ViewInjector2.inject in getView, not by this class.
     */
    private final class ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView status;
    }
}
