/*
 * Shows a two-column grid of puzzle categories fetched as JSON from Constants.categoriesUrl.
 * onCreateView shows a progress layout, and 40 ms later build attaches the grid layout and, when
 * connected, starts LoadPuzzlePackTask. That task fills puzzlesList on a background thread, then
 * shows the grid and, if no categories are stored yet, starts SaveCategoriesTask.
 * SaveCategoriesTask writes each category as Gson JSON into the "MyPref" preferences and records
 * the count. The tasks and UI callbacks share the public fields, and progressDialog is dismissed
 * by whichever step finishes loading. Tapping a tile while connected opens SubImage for that
 * category.
 */
package com.allevia.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.puzzle.util.Constants;
import com.allevia.puzzle.util.JSONParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.PuzzleEntry;
import model.SavedPuzzle;
import com.allevia.puzzle.ConnectionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOthers extends Fragment {
    public RecyclerView itemsRecyclerView;
    public ProgressDialog progressDialog;
    public String chosenCategoryName, chosenCategoryId;
    public JSONParser jsonParser = new JSONParser();
    public JSONObject jsonObj = null;
    public String chosenImagePath;
    public boolean isOfflineMode;
    public ImageSelectAdapter PuzzleAdapter;
    public LinearLayout progressLayout;
    public String result;
    public List<SavedPuzzle> offlineCategoryArrayList = new ArrayList<>();
    public List<SavedPuzzle> savedPuzzlesAll = new ArrayList<>();
    public List<PuzzleEntry> puzzlesList = new ArrayList<>();
    public LoadPuzzlePackTask puzzlePackLoader;
    public SaveCategoriesTask categorySaver;
    public TextView emptyListText;
    public ConnectionHelper networkStatus;
    public int savedScrollPosition;


    /**
     * Sends the id and name that onCategoryClick stored, plus the difficulty and the offline flag,
     * as Intent extras; the only caller shown passes "easy".
     */
    public void routeToSubCategory(String pickType) {
        Intent subCategory = new Intent(getActivity(), SubImage.class);
        subCategory.putExtra("category_id", chosenCategoryId);
        subCategory.putExtra("type", pickType);
        subCategory.putExtra("isOfflineMode", isOfflineMode);
        subCategory.putExtra("category_name", chosenCategoryName);
        startActivity(subCategory);
    }

    public static FragmentOthers newInstance() {
        return new FragmentOthers();
    }

    /**
     * Runs from the delayed post in showLoadingThenLoad, so itemsRecyclerView is already found;
     * when not connected no task starts and the recycler view stays GONE.
     */
    public final void build(View view) {
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(view1 -> onToolbarNavigate(view1));
        emptyListText = view.findViewById(R.id.txt_no_data);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        itemsRecyclerView.setLayoutManager(layoutManager);
        // The helper is kept in networkStatus so that onCategoryClick can check connectivity again
        // when a tile is tapped.
        if ((networkStatus = new ConnectionHelper(getActivity())).isConnected()) {
            isOfflineMode = false;
            puzzlePackLoader = new LoadPuzzlePackTask();
            puzzlePackLoader.execute(new String[0]);
        }
    }

    private void onToolbarNavigate(View view1) {
        routeToCategories();
    }

    public void routeToCategories() {
        startActivity(new Intent(getActivity(), Select_category.class));
    }

    /**
     * itemsRecyclerView and progressLayout are looked up here, before build, because build and
     * handlePuzzlesLoaded both use them.
     */
    public final void showLoadingThenLoad(final View view) {
        progressDialog = new ProgressDialog(getActivity());
        progressLayout = view.findViewById(R.id.lyt_progress);
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setAlpha(1.0f);
        itemsRecyclerView = view.findViewById(R.id.recyclerView);
        itemsRecyclerView.setVisibility(View.GONE);
        // The progress layout fades after 2000 ms whether or not loading has finished;
        // handlePuzzlesLoaded sets it GONE once data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimation.fadeOut(progressLayout);
            }
        }, 2000);

        // build runs 40 ms later on the main thread, after onCreateView has already returned the
        // view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                build(view);
            }
        }, 40);
    }

    /**
     * Called after each load with a new adapter; the empty text shows when the fetch returned
     * nothing or parsing failed before any entry was added.
     */
    public void buildCategoryRecyclerView() {
        emptyListText.setVisibility(puzzlesList.isEmpty() ? View.VISIBLE : View.GONE);
        PuzzleAdapter = new ImageSelectAdapter(getActivity(), puzzlesList, (view, position) -> onCategoryClick(view, position));
        itemsRecyclerView.setAdapter(PuzzleAdapter);
        PuzzleAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes puzzlesList directly, so it must match the list the adapter was built from;
     * while offline the tap only records the selection and opens nothing.
     */
    public final void onCategoryClick(View v, int position) {
        chosenCategoryId = puzzlesList.get(position).categoryId;
        chosenCategoryName = puzzlesList.get(position).name;
        chosenImagePath = puzzlesList.get(position).image;

        if (networkStatus.isConnected()) {
            isOfflineMode = false;
            routeToSubCategory("easy");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_image, container, false);
        showLoadingThenLoad(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onPostExecute from running, so handlePuzzlesLoaded never touches views
        // after they are destroyed and finishSaving never asks a detached fragment for its
        // activity; the dialog they would have dismissed is dismissed here. The next view loads
        // again, and saves the categories while none are stored.
        if (puzzlePackLoader != null) {
            puzzlePackLoader.cancel(true);
        }
        if (categorySaver != null) {
            categorySaver.cancel(true);
        }
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so that later isConnected checks use the current activity.
        networkStatus = new ConnectionHelper(getActivity());
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Restores the row stored under "lastFirstVisiblePosition", or the top (0) if none; on
            // the first resume build may not have set the layout manager yet, so the catch skips
            // the scroll.
            savedScrollPosition = sharedPref.getInt("lastFirstVisiblePosition", 0);
            ((LinearLayoutManager) itemsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(savedScrollPosition, 0);
        } catch (Exception e) {
        }

    }

    /**
     * onPreExecute replaces progressDialog with a "please wait" dialog, doInBackground parses off
     * the main thread, and onPostExecute hands over to handlePuzzlesLoaded on the main thread.
     */
    public class LoadPuzzlePackTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            parseItemData();
            return result;
        }

        /**
         * The dialog is dismissed here only when no saver is started; otherwise SaveCategoriesTask
         * dismisses it in finishSaving once the write is done.
         */
        public void handlePuzzlesLoaded(String result) {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            // Categories are stored for offline use only when none were saved yet
            if (Constants.getCategorySize(activity) <= 0) {
                categorySaver = new SaveCategoriesTask();
                categorySaver.execute(new String[0]);
            } else {
                progressDialog.dismiss();
            }
            progressLayout.setVisibility(View.GONE);
            itemsRecyclerView.setVisibility(View.VISIBLE);
            buildCategoryRecyclerView();
        }

        @Override
        public void onPostExecute(String result) {
            handlePuzzlesLoaded(result);
        }

        private void parseItemData() {
            // Cleared first so a repeated load replaces the entries instead of appending to them.
            puzzlesList.clear();
            // A null response skips parsing and leaves the list empty, which shows the empty text.
            jsonObj = jsonParser.fetchJson(Constants.categoriesUrl);
            try {
                if (jsonObj != null) {
                    // The key names come from string resources: an object under data holding an
                    // array under image_param; optString keeps a missing field from throwing.
                    JSONObject data = jsonObj.getJSONObject(getString(R.string.data));
                    JSONArray itemJsonArray = data.getJSONArray(getString(R.string.image_param));
                    for (int i = 0; i < itemJsonArray.length(); i++) {
                        JSONObject entry = (JSONObject) itemJsonArray.get(i);
                        puzzlesList.add(new PuzzleEntry(
                                entry.optString(getString(R.string.category_id)),
                                entry.optString(getString(R.string.name)),
                                entry.optString(getString(R.string.image)),
                                entry.optString(getString(R.string.contain_level))
                        ));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes the parsed categories from puzzlesList and stores them for offline use.
     */
    public class SaveCategoriesTask extends AsyncTask<String, Bitmap, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(String... args) {
            // Copies each PuzzleEntry into a SavedPuzzle, passing containLevel as both the third
            // and the fourth argument; the list is appended to and never cleared here.
            for (int i = 0; i < puzzlesList.size(); i++) {
                offlineCategoryArrayList.add(new SavedPuzzle(
                        puzzlesList.get(i).categoryId, puzzlesList.get(i).name,
                        puzzlesList.get(i).containLevel,
                        puzzlesList.get(i).containLevel
                ));
            }
            return null;
        }

        /**
         * Each entry is stored under the main_category string plus its index, so two categories
         * use suffixes 0 and 1. setCategorySize then records the count, which makes the next
         * handlePuzzlesLoaded skip saving.
         */
        public void finishSaving(Bitmap result) {
            for (int i = 0; i < offlineCategoryArrayList.size(); i++) {
                // Each entry gets its own editor and apply, so the writes are queued without
                // blocking the main thread.
                SharedPreferences prefs = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String json = gson.toJson(offlineCategoryArrayList.get(i));
                editor.putString(getString(R.string.main_category) + String.valueOf(i), json);
                editor.apply();
            }
            Constants.setCategorySize(puzzlesList.size(), getActivity());
            progressDialog.dismiss();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            finishSaving(result);
        }
    }
}
