/*
 * Fills the details screen from app.current_channel, starts the preview and the subtitle lookup,
 * and launches a player on demand. Text, poster, preview and subtitles are set up independently in
 * onCreate, each skipped when its field is empty. The subtitle answer arrives later and is only
 * stored. The play button stores the film again and picks the activity through moviePlayer(),
 * which is package-private and static, so any class in this package can call it.
 */
package com.galronor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.fragments.VLCFragmentDetail;
import com.galronor.requests.SubtitleRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The details of the film app.current_channel, its preview playing in VLCFragmentDetail, and a
 * play button that starts the movie player chosen by the "player" setting with the film's id as
 * the String "ch_id". The film's subtitles (SubtitleRequest) go to app.subtitlesMap by language,
 * where the players look for them.
 */
public class MovieDetailsActivityVlc extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        final TvApplication app = (TvApplication) getApplication();
        final Channel film = app.current_channel;
        ((TextView) findViewById(R.id.movie_name)).setText(film.getChannelName());
        String info = "";
        // Non-empty fields are joined with "  |  ". For example, year "2010", genre null and
        // runtime "120" give "2010  |  120".
        for (String s : new String[]{film.getYear(), film.getGenre(), film.getRuntime(), film.getDirector(), film.getActor()}) {
            if (s != null && !s.contentEquals("")) info += (info.length() > 0 ? "  |  " : "") + s;
        }
        ((TextView) findViewById(R.id.movie_info)).setText(info);
        ((TextView) findViewById(R.id.movie_description)).setText(film.getDescription());
        // The poster path is appended to SERVER_PATH. The sample drawable shows both while loading
        // and on failure.
        VolleyQueue.getImageLoader().get(ForceConstant.SERVER_PATH + film.getChannelImg(),
                ImageLoader.getImageListener((ImageView) findViewById(R.id.poster), R.drawable.movi_sample1, R.drawable.movi_sample1));
        if (film.getPreview() != null && !film.getPreview().contentEquals("")) {
            getFragmentManager().beginTransaction().replace(R.id.preview, VLCFragmentDetail.newInstance(film.getPreview(), false)).commit();
        }
        if (film.getImdbID() != null && !film.getImdbID().contentEquals("")) {
            SubtitleRequest subtitles = new SubtitleRequest(film.getImdbID());
            subtitles.setOnSubtitleListener(new SubtitleRequest.OnSubtitleListener() {
                @Override
                public void onSubtitleSuccess(String result) {
                    // {"subs":{"<imdb id>":{"english":[{"lang":"en","url":...}, ...], ...}}}: the
                    // first subtitle of each language
                    try {
                        JSONObject languages = new JSONObject(result).getJSONObject("subs").getJSONObject(film.getImdbID());
                        Map<String, String> urls = new HashMap<String, String>();
                        for (Iterator<String> i = languages.keys(); i.hasNext(); ) {
                            // Only the first entry per language is kept, and its "lang" field, not
                            // the language name, becomes the key. A later language with the same
                            // lang overwrites an earlier one.
                            JSONObject first = languages.getJSONArray(i.next()).getJSONObject(0);
                            urls.put(first.getString("lang"), first.getString("url"));
                        }
                        // The map is stored under film.getImdbID(), replacing any earlier map for
                        // the same film.
                        app.subtitlesMap.put(film.getImdbID(), urls);
                    } catch (JSONException e) {
                        // none for this film
                    }
                }

                // A failed request leaves app.subtitlesMap unchanged.
                @Override
                public void onSubtitleFailed(String errorMessage) {
                }
            });
            subtitles.startRequest();
        }
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player reads app.current_channel, so it is set again to this screen's film
                // at click time, whatever another screen stored there meanwhile.
                app.current_channel = film;
                startActivity(new Intent(MovieDetailsActivityVlc.this, moviePlayer()).putExtra("ch_id", film.getChannelId()));
            }
        });
        // Focus starts on the play button, so OK on a remote starts playback.
        findViewById(R.id.play).requestFocus();
    }

    /** The movie player that the "player" setting chooses, the built-in one by default. */
    static Class<?> moviePlayer() {
        String player = TvApplication.getPreferences().getString("player", "med");
        // Any other value, the "med" default included, keeps the built-in MoviePlayerActivity. The
        // three values are distinct, so at most one check applies.
        Class<?> target = MoviePlayerActivity.class;
        if (player.contentEquals("vlc")) target = MoviePlayerActivityVlc.class;
        if (player.contentEquals("exo")) target = MoviePlayerActivityExo.class;
        if (player.contentEquals("ext")) target = MoviePlayerActivityExtern.class;
        return target;
    }
}
