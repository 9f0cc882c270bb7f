/*
 * Shows the lines of one category, fetched page by page from get_lines.php; the category comes
 * from the "category" extra of the starting intent. getLines loads the first page, replacing lines
 * and adapter, and a row tap offers to copy the text or share it. getMoreLines appends the next
 * page, using the last loaded line's id as the cursor. Both tasks send category with each request,
 * and getMoreLines relies on getLines having filled lines and adapter first.
 */
package com.zensania.quinston.pickuparchives;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PickUpLines extends AppCompatActivity {
    ArrayList<PickUpLine> lines;
    ListView list;
    PickUpLineAdapter adapter;
    LinearLayout progressbarContainer;
    SwipeRefreshLayout swipeRefreshLayout;
    View footer;
    LinearLayout loadMoreButton;
    /**
     * Set from the intent in onCreate just before the first load, and sent with every request.
     */
    String category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_lines);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (ListView) findViewById(R.id.list);
        progressbarContainer = (LinearLayout) findViewById(R.id.progressbar_container);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.footer_layout, null, false);
        list.addFooterView(footer);
        // Hidden until a full page arrives, which is the only cue that another page may exist.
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
                // Restarts from the first page. The swipe spinner is turned off at once because
                // hideUI shows the progress container during the load.
                new getLines().execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        Intent i = getIntent();
        // Read before getLines starts, because its doInBackground sends this value.
        category = i.getStringExtra("category");
        new getLines().execute();
    }

    public void showUI() {
        progressbarContainer.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }

    public void hideUI() {
        progressbarContainer.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        // Below Honeycomb only the older text-only ClipboardManager exists; newer versions take a
        // ClipData, here labelled "Copied Text".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    class getMoreLines extends AsyncTask<Void, Void, Void> {

        String data = "";
        String lastLineId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            footer.setVisibility(View.INVISIBLE);
            // Needs at least one loaded line. The footer that starts this task becomes visible
            // only after a full page, so lines holds entries by then, and the last one's id is the
            // cursor.
            lastLineId = lines.get(lines.size() - 1).getId();
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("lineid", lastLineId);
            hash.put("category", category);
            data = Utilities.POST(Utilities.baseURL + "get_lines.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty or "[]" reply leaves the list unchanged and the footer invisible.
            if (!data.equals("[]") && !data.equals("")) {
                int counter = 0;
                for (PickUpLine object : PickUpLine.getPickUpLineFromJson(data)) {
                    lines.add(object);
                    counter++;
                }

                try {
                    adapter.notifyDataSetChanged();

                    // Exactly Utilities.limit new lines means another page may follow. Fewer hides
                    // the footer until the next reload.
                    if (counter == Utilities.limit) {
                        footer.setVisibility(View.VISIBLE);
                    } else {
                        footer.setVisibility(View.GONE);
                    }

                    // Replaces the dialog listener set by getLines: after a further page loads,
                    // tapping any row goes straight to sharing.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long rowId) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, lines.get(pos).getLine());
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        }
                    });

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
            hideUI();
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("lineid", "null");
            hash.put("category", category);
            data = Utilities.POST(Utilities.baseURL + "get_lines.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!data.equals("[]") && !data.equals("")) {
                // Replaces the list and adapter, dropping pages appended by getMoreLines. A failed
                // reply keeps the previous ones.
                lines = PickUpLine.getPickUpLineFromJson(data);
                adapter = new PickUpLineAdapter(PickUpLines.this, lines);
                list.setAdapter(adapter);
                if (lines.size() == Utilities.limit) {
                    footer.setVisibility(View.VISIBLE);
                } else {
                    footer.setVisibility(View.GONE);
                }
                // Registered after each successful load so the dialog reads the lines list this
                // load built.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                        final CharSequence[] items = {"Copy Text","Share"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(PickUpLines.this);
                        builder.setTitle("What do you want to do?");
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                                if (item == 0) {
                                  try{
                                        // Exceptions are swallowed, so a failure leaves the
                                        // clipboard unchanged and shows no message.
                                        setClipboard(PickUpLines.this, lines.get(position).getLine());
                                    }
                                    catch(Exception e){

                                    }
                                }
                                else if(item == 1){
                                    try{
                                        // Sends the line as plain text with ACTION_SEND.
                                        // Exceptions, such as no app able to handle it, are
                                        // swallowed.
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, lines.get(position).getLine());
                                        sendIntent.setType("text/plain");
                                        startActivity(sendIntent);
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
            // Called even when the reply was empty, so the progress container never stays up after
            // a load.
            showUI();
        }
    }
}
