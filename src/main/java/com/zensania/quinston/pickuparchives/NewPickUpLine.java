/*
 * Screen for submitting a new line. onCreate fills the category spinner from Utilities.categories.
 * The submit menu item copies the trimmed text into line and starts insertLine, which posts it to
 * insert_line.php with show set to "no" and closes the screen when the JSON reply reports success.
 */
package com.zensania.quinston.pickuparchives;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

public class NewPickUpLine extends AppCompatActivity {
    private TextView text;
    private String line = "";
    Spinner categorySelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pick_up_line);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        text = (TextView) findViewById(R.id.text);
        categorySelector = (Spinner) findViewById(R.id.category);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Utilities.categories);
        categorySelector.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new insertLine().execute();
        getMenuInflater().inflate(R.menu.menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sumbit) {
            line = text.getText().toString().trim();
            // Text of 500 characters or more is not sent, and the user gets no message.
            if(line.length() < 500){
                new insertLine().execute();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class insertLine extends AsyncTask<Void, Void, Void> {
        String data = "";
        String categorySelected = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both checks read state when the task starts: an empty line or an empty category
            // cancels the task, skipping the POST and onPostExecute.
            if(line.trim().equals("")){
                cancel(true);
            }
            // The spinner label is lowercased before sending, so a label "Cheesy" is sent as
            // "cheesy".
            categorySelected = categorySelector.getSelectedItem().toString().toLowerCase();
            if(categorySelected.isEmpty()){
                cancel(true);
            }
        }

        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("text", line);
            hash.put("category", categorySelected);
            hash.put("show", "no");
            data = Utilities.POST(Utilities.baseURL + "insert_line.php", hash);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (data.equals("[]") || data.equals("")) {
                Toast.makeText(NewPickUpLine.this, "There was an error inserting", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject object = new JSONObject(data);
                    // The screen closes only when the reply's success field is the string "true".
                    // Any other value leaves it open with no message. A parse error or a missing
                    // field lands in the catch and shows the toast.
                    if(object.getString("success").equals("true")){
                        NewPickUpLine.this.finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(NewPickUpLine.this, "There was an error inserting", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
