/*
 * Registers a phone number and routes the user onward. A click on the register button checks that
 * the trimmed number is not empty, then sends it to the server's register endpoint through G's
 * shared Volley queue. On any array reply, the number and a registered flag are stored in the
 * "setting" preferences. The first element's "exists" field then picks the next screen: an
 * existing account goes to MainPage, and a new one goes to Activity3 to fill in a profile. A
 * network or parse error only shows a toast and leaves the user here to retry.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1);

        final EditText mobileEdit = (EditText) findViewById(R.id.edt_mobile);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = mobileEdit.getText().toString().trim();
                if (mobile.equals("")) {
                    Toast.makeText(Activity1.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }

                JsonArrayRequest request = new JsonArrayRequest(G.serverUrl + "/register.php?mobile=" + mobile,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
                                editor.putString("mobile", mobile);
                                editor.putString("register", "1");
                                // An empty array gives null here, so exists stays false and the
                                // user is treated as new.
                                JSONObject answer = response.optJSONObject(0);
                                boolean exists = answer != null && answer.optString("exists").equals("1");
                                if (exists) {
                                    editor.putString("isExists", "1");
                                }
                                // commit writes synchronously, so the next activity can already
                                // read the stored number and flags.
                                editor.commit();

                                startActivity(new Intent(Activity1.this, exists ? MainPage.class : Activity3.class));
                                // Finishing drops this screen from the back stack, so Back cannot
                                // return to registration.
                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Activity1.this, "please check the internet connection and then try again", Toast.LENGTH_LONG).show();
                    }
                });
                G.getInstance().addToRequestQueue(request);
            }
        });
    }
}
