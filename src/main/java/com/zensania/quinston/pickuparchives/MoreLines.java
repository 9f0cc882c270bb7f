/*
 * Lists pending lines fetched from get_unsubmitted_lines.php and lets the user accept or delete
 * each one. onCreate adds a list footer whose button runs getMoreLines, and both the swipe gesture
 * and the first load run getLines. getLines builds the shared lines list and adapter, and its row
 * dialog sets id before starting acceptLine or deleteLine. All tasks read and write the activity's
 * fields from their UI-thread callbacks, so getMoreLines depends on getLines having filled lines
 * and adapter first.
 */
package com.zensania.quinston.pickuparchives;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreLines extends AppCompatActivity {
    /**
     * Shared by the adapter and all tasks: getLines replaces it, getMoreLines appends to it and
     * the row dialog removes from it, each followed by notifyDataSetChanged.
     */
    ArrayList<PickUpLine> lines;
    ListView list;
    PickUpLineAdapter adapter;
    /**
     * Id of the line chosen in the dialog; -1 means none has been chosen, and acceptLine and
     * deleteLine cancel themselves on that value.
     */
    public int id = -1;
    LinearLayout progressbarContainer;
    SwipeRefreshLayout swipeRefreshLayout;
    View footer;
    LinearLayout loadMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_lines);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (ListView) findViewById(R.id.list);
        progressbarContainer = (LinearLayout) findViewById(R.id.progressbar_container);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.footer_layout, null, false);
        list.addFooterView(footer);
        // The footer stays attached to the list but hidden until a page comes back full, which is
        // the only sign that more lines may exist.
        footer.setVisibility(View.GONE);

        loadMoreButton = (LinearLayout) footer.findViewById(R.id.load_more_lines);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getMoreLines().execute();
            }
        });

       swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Reloads from the first page, replacing everything fetched so far. The swipe
                // spinner is cleared at once because hideUI shows the separate progress container
                // during the load.
                new getLines().execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        new getLines().execute();
    }

    public void showUI()
    {
        progressbarContainer.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    public void hideUI()
    {
        progressbarContainer.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }


    class deleteLine extends AsyncTask<Void, Void, Void> {
        String data = "";
        /**
         * Read when the task object is constructed, so id must be set before new deleteLine() is
         * called, as the row dialog does.
         */
        String lineId = String.valueOf(id);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(id == -1){
                // Cancelling in onPreExecute keeps the request from running and skips
                // onPostExecute, so no toast appears.
                cancel(true);
            }
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("id", lineId);
            data = Utilities.POST(Utilities.baseURL + "delete_line.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only an empty or "[]" reply counts as failure; any other body is taken as success,
            // and the row has already been removed locally.
            if (data.equals("[]") || data.equals("")) {
                Toast.makeText(MoreLines.this, "There was an error deleting", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class acceptLine extends AsyncTask<Void, Void, Void> {
        String data = "";
        /**
         * Captured at construction, as in deleteLine, so the dialog must assign id before it
         * creates this task.
         */
        String lineId = String.valueOf(id);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(id == -1){
                cancel(true);
            }
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("id", lineId);
            data = Utilities.POST(Utilities.baseURL + "accept_line.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (data.equals("[]") || data.equals("")) {
                Toast.makeText(MoreLines.this, "There was an error accepting", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class getMoreLines extends AsyncTask<Void, Void, Void> {

        String data = "";
        String lastLineId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            footer.setVisibility(View.INVISIBLE);
            // The id of the last line held is sent as the cursor. With no lines it falls back to
            // "null", the same value getLines sends for the first page.
            lastLineId = lines.isEmpty() ? "null" : lines.get(lines.size() - 1).getId();
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("lineid", lastLineId);
            data = Utilities.POST(Utilities.baseURL + "get_unsubmitted_lines.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty or "[]" reply leaves the list unchanged and the footer invisible after the
            // fetch.
            if (!data.equals("[]") && !data.equals("")) {
                int counter = 0;
                for (PickUpLine object : PickUpLine.getPickUpLineFromJson(data)) {
                    lines.add(object);
                    counter++;
                }

                try {
                    adapter.notifyDataSetChanged();

                    // A page of exactly Utilities.limit lines may have more behind it, so the
                    // footer returns. For example, if limit were 20, a page of 20 shows the footer
                    // and a page of 13 hides it.
                    if (counter == Utilities.limit) {
                        footer.setVisibility(View.VISIBLE);
                    } else {
                        footer.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    cancel(true);
                }
            }
        }
    }


    class getLines extends AsyncTask<Void, Void, Void> {

        String data = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list behind the progress container until onPostExecute calls showUI.
            hideUI();
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("lineid", "null");
            data = Utilities.POST(Utilities.baseURL + "get_unsubmitted_lines.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!data.equals("[]") && !data.equals("")) {
                // A new list and adapter replace the old ones, discarding any pages that
                // getMoreLines appended.
                lines = PickUpLine.getPickUpLineFromJson(data);
                adapter = new PickUpLineAdapter(MoreLines.this, lines);
                list.setAdapter(adapter);

                if (lines.size() == Utilities.limit) {
                    footer.setVisibility(View.VISIBLE);
                } else {
                    footer.setVisibility(View.GONE);
                }
                // Set here rather than in onCreate so the handler works on the lines and adapter
                // this load just created.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                        final CharSequence[] items = {"Accept", "Delete"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(MoreLines.this);
                        builder.setTitle("Do you wanna Accept or Delete?");
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                    try{
                                        // Sets the activity's id before constructing acceptLine,
                                        // whose field initializer reads it.
                                        MoreLines.this.id = Integer.parseInt(lines.get(position).getId());
                                        new acceptLine().execute();

                                        // The row is removed at once, without waiting for the
                                        // server. If the id is not numeric, parseInt throws first,
                                        // and the empty catch leaves the list untouched.
                                        lines.remove(position);

                                        adapter.notifyDataSetChanged();
                                    }
                                    catch(Exception e){

                                    }
                                }
                                else if(item == 1){
                                    try{
                                        MoreLines.this.id = Integer.parseInt(lines.get(position).getId());
                                        new deleteLine().execute();
                                        lines.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                    catch(Exception e){

                                    }
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

            // Runs on every outcome, so a failed first load shows an empty list instead of the
            // progress bar.
            showUI();
        }
    }
}
