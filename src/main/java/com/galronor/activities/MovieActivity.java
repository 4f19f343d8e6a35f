/*
 * Shows one VOD folder as two horizontal rows and turns a click on a tile back into the matching
 * column or film. onCreate reads the folder from app.current_folder and the films from
 * app.VodChannelListMap. The adapters receive copies, while the click listeners search the
 * original lists. Before the next screen starts, the chosen item is stored in the application
 * object, which is how that screen receives it.
 */
package com.galronor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.galronor.R;
import com.galronor.adaptors.ChannelViewAdapter;
import com.galronor.adaptors.ColumnViewAdapter;
import com.galronor.application.TvApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A VOD folder, app.current_folder: a row of its sub-columns and a row of its films, the films of
 * "ch_url". A sub-column opens in a new MovieActivity; a film becomes app.current_channel and opens
 * MovieDetailsActivityVlc. The adapters hand the clicked image over, whose content description is
 * the column id and, for a film, whose view id is the film id.
 */
public class MovieActivity extends Activity {

    private TvApplication app;
    /**
     * Empty by default, so the adapters and the click loops still work when the folder has no
     * sub-columns or no films.
     */
    private List<EpgColumn> columns = new ArrayList<EpgColumn>();
    private List<Channel> films = new ArrayList<Channel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        app = (TvApplication) getApplication();
        ((TextView) findViewById(R.id.category_name)).setText(app.current_folder.getColumnName());
        if (app.current_folder.getLowerColumn() != null) columns = app.current_folder.getLowerColumn();
        if (app.VodChannelListMap.get(getIntent().getStringExtra("ch_url")) != null)
            films = app.VodChannelListMap.get(getIntent().getStringExtra("ch_url"));

        // The adapter gets its own copy; the click handler searches columns, the list read from
        // the folder.
        ColumnViewAdapter columnAdapter = new ColumnViewAdapter(new ArrayList<EpgColumn>(columns));
        columnAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (EpgColumn column : columns) {
                    // The content description must equal the column id text. The first match wins,
                    // and no match does nothing.
                    if (column.getColumnId().contentEquals(v.getContentDescription())) {
                        app.current_folder = column;
                        startActivity(new Intent(MovieActivity.this, MovieActivity.class).putExtra("ch_url", column.getColumnUrl()));
                        break;
                    }
                }
            }
        });
        ChannelViewAdapter filmAdapter = new ChannelViewAdapter(new ArrayList<Channel>(films));
        filmAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Channel film : films) {
                    // The view id is compared as decimal text, so a view with id 345 matches the
                    // film whose id is "345".
                    if (film.getChannelId().contentEquals(String.valueOf(v.getId()))) {
                        app.current_channel = film;
                        startActivity(new Intent(MovieActivity.this, MovieDetailsActivityVlc.class));
                        break;
                    }
                }
            }
        });
        setRow(R.id.column_list, columnAdapter);
        setRow(R.id.movie_list, filmAdapter);
    }

    private void setRow(int id, RecyclerView.Adapter adapter) {
        RecyclerView row = (RecyclerView) findViewById(id);
        row.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(adapter);
        // An empty row is hidden rather than shown blank.
        row.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
