/*
 * Shows the signed-in user's home screen: a two-column grid of service providers fetched from a
 * remote endpoint, a navigation drawer whose entries depend on the stored user type, and a
 * referral-sharing action. onCreate binds views, sets up the grid, queues the provider request on
 * the swipe-refresh layout, then reads the stored user model and builds the drawer, so user_type
 * is known before the menu is filled. The raw provider array is cached in the Paper store, and the
 * tapped provider is passed to the reload screen through that store rather than through intent
 * extras. The Paper keys isFirstTimeloggedIn and showPopUp carry first-login and promo state
 * between the account-details prompt, the promo dialog and later launches.
 */
package com.pelneno.mobilereload.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.pelneno.mobilereload.BaseActivity;
import com.pelneno.mobilereload.R;
import com.pelneno.mobilereload.about.AboutActivity;
import com.pelneno.mobilereload.daily_transaction.DailyTransactionReportActivity;
import com.pelneno.mobilereload.gatewayNInterfaces.MyNetworkResponse;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkRequest;
import com.pelneno.mobilereload.gatewayNInterfaces.NetworkUtil;
import com.pelneno.mobilereload.help_and_support.HelpAndSupportActivity;
import com.pelneno.mobilereload.login_signup_section.LoginActivity;
import com.pelneno.mobilereload.my_account.MyAccountActivity;
import com.pelneno.mobilereload.notifications.NotificationsActivity;
import com.pelneno.mobilereload.reload_details.ReloadDetailsActivity;
import com.pelneno.mobilereload.transaction_history.TransactionHistoryActivityNew;
import com.pelneno.mobilereload.utils.ItemOffsetDecoration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, provider-item and refresh listener, so the header buttons, the grid
 * adapter and the swipe gesture all call back into this one instance and share its fields.
 */
public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener, ProvidersRecyclerAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "DashBoardActivity";
    /**
     * These drawer fields are static, so every instance of this activity shares them; setListeners
     * rebinds the views and replaces arrayList on each onCreate, so the menu starts empty for each
     * new instance.
     */
    private static ListView listview;
    private static RelativeLayout left_slider;
    private static ArrayList<Navigations_Items> arrayList;
    private static Navigation_Drawer_Adapter navAdapter;
    private DrawerLayout drawer;
    private ImageView iv_start, iv_end;
    private CoordinatorLayout cl_container;
    private TextView tv_title;
    private RecyclerView rv;
    private ProvidersRecyclerAdapter adapter;
    private TextView nav_header_username;
    private String username;
    private SwipeRefreshLayout dashboard_swipe_refresh_layout;
    /**
     * Toggled by the promo dialog's terms row; as a field it keeps its expanded or collapsed state
     * after the dialog is dismissed and is reused if the dialog opens again in this instance.
     */
    private boolean showTerms = false;
    private boolean loggedIn = false;
    /**
     * Mirrors the promo radio button, which is toggled by hand in its click listener; the same
     * value is persisted under showPopUp.
     */
    private boolean isConfirm = false;
    private boolean shouldShowDialog = false;
    /**
     * Empty until getData reads the stored user model; populateListItems and selectItem treat
     * every value other than "agent" as a customer.
     */
    private String user_type = "";
    /**
     * Set by the first back press and cleared by a delayed runnable one second later; a second
     * press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private boolean isValid = true;
    private boolean isFirstTimeloggedIn = false;
    /**
     * Zero-based Calendar month, filled only when the account-details prompt is confirmed.
     */
    int month = 0;
    private String bank_name, account_number, name_of_account_holder;
    private UserModel userModel;
    /**
     * Prefix under which Firebase builds the long dynamic link in createDynamicUri.
     */
    private String DYNAMIC_LINK_DOMAIN = "https://links.reload.example";
    /**
     * Query key that carries the referral id, which share receives as the username.
     */
    private String QUERY_PARAM_REFERRAL = "referralId";

    /**
     * Backing list handed to the grid adapter; it is cleared and refilled on each successful
     * provider response.
     */
    private ArrayList<ProviderModel> providerModels = new ArrayList<>();
    /**
     * Raw provider array from the last successful response; onItemClick serializes it, which works
     * because grid items only exist after that same response has assigned it.
     */
    JSONArray providerDtl;
    private PrefManager prefManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its registered interceptors can act on the views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        prefManager = new PrefManager(this);

        this.drawer = findViewById(R.id.drawer_layout);
        // initViews must run before setListeners, which attaches this activity as the click
        // listener of the iv_start and iv_end views found there.
        initViews();
        setListeners();
        setVals();
        // Posting defers the first provider request to a later main-thread pass, so getData and
        // populateListItems below run before the request starts.
        dashboard_swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                serviceproviderAPI();
            }
        });
        // getData must precede populateListItems, since the drawer menu is chosen from the
        // user_type it loads; both also need nav_header_username and arrayList from setListeners.
        getData();
        populateListItems();

    }


    /**
     * Builds drawer entries by pairing titles from a string array with icons by index; the loop
     * bounds (8 for agents, 5 otherwise) assume each string array holds at least that many items,
     * and selectItem's positions follow this same order.
     */
    private void populateListItems() {
        Integer[] iconsId = null;
        String[] title_menu_items = null;

        if (user_type.equals("agent")) {
            // Agent order, as selectItem handles it: notifications, account, transaction history,
            // daily report, invite, help, about, sign out; history and daily report share one
            // icon.
            iconsId = new Integer[]{R.drawable.ic_notification, R.drawable.ic_user, R.drawable.ic_transaction_history, R.drawable.ic_transaction_history, R.drawable.invite_icon, R.drawable.ic_help_n_support, R.drawable.ic_about, R.drawable.ic_sign_out};
            title_menu_items = getResources().getStringArray(R.array.list_items);
            for (int i = 0; i < 8; i++) {
                arrayList.add(new Navigations_Items(title_menu_items[i], iconsId[i]));
            }
        } else {

            iconsId = new Integer[]{R.drawable.ic_user, R.drawable.ic_transaction_history, R.drawable.ic_help_n_support, R.drawable.ic_about, R.drawable.ic_sign_out};
            title_menu_items = getResources().getStringArray(R.array.cust_list_items);
            for (int i = 0; i < 5; i++) {
                arrayList.add(new Navigations_Items(title_menu_items[i], iconsId[i]));

            }

        }
        navAdapter = new Navigation_Drawer_Adapter(this, arrayList);
        listview.setAdapter(navAdapter);
        navAdapter.notifyDataSetChanged();


    }


    /**
     * Loads the stored user model, if one exists, into the fields used for the header greeting,
     * validation and menu choice. The isFirstTimeloggedIn value is cast straight to boolean, so it
     * has to be stored whenever user_model is.
     */
    private void getData() {
        if (Paper.book().read("user_model") != null) {
            userModel = Paper.book().read("user_model");

            isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
            username = userModel.getUsername();
            bank_name = userModel.getBank_name();
            account_number = userModel.getAccount_number();
            name_of_account_holder = userModel.getName_of_account_holder();
            String nric_no = userModel.getNric();
            user_type = userModel.getUser_type();
            nav_header_username.setText("Hi, " + username);
            // Customers and returning agents skip the prompt; for example, an agent on first login
            // with bank_name "" gets validate() false and sees it.
            if (user_type.equals("agent") && isFirstTimeloggedIn) {
                if (!validate()) {
                    showDialogMessage();
                }
            }
        }
    }

    /**
     * Non-cancelable prompt asking the agent to complete account details. showPopUp is reset to
     * false before the dialog shows, so unless the promo checkbox changes it meanwhile, the OK
     * handler reads false and, in the qualifying month, opens the promo dialog.
     */
    private void showDialogMessage() {
        Paper.book().write("showPopUp", false);

        String msg = getResources().getString(R.string.account_details_text);

        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar ca = Calendar.getInstance();
                        month = ca.get(Calendar.MONTH);
                        // Calendar.MONTH is zero-based, so 7 is August; the promo dialog is
                        // offered only in that month.
                        if (month == 7) {
                            if (Paper.book().read("showPopUp") != null) {
                                shouldShowDialog = (boolean) Paper.book().read("showPopUp");
                                if (!shouldShowDialog) {
                                    showPromoDialog();
                                } else {
                                    // Outside the promo path the stored first-login flag is
                                    // switched off so the prompt does not return on later
                                    // launches; the field keeps the value read just before the
                                    // write.
                                    isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
                                    Paper.book().write("isFirstTimeloggedIn", false);
                                }
                            } else {
                                isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
                                Paper.book().write("isFirstTimeloggedIn", false);
                            }
                        } else {
                            isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
                            Paper.book().write("isFirstTimeloggedIn", false);
                        }
                    }
                })
                .show();

    }


    /**
     * Full-height, transparent, non-cancelable dialog with collapsible terms text, an opt-in radio
     * button and two dismiss controls; both dismiss paths clear the stored first-login flag,
     * ending the prompt-and-promo sequence started in getData.
     */
    private void showPromoDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.promo_dailog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        final RadioButton tutorial_checkbox = dialog.findViewById(R.id.check_con);
        Button btn_go_to = dialog.findViewById(R.id.btn_go_to);
        ImageView close = dialog.findViewById(R.id.close);
        final TextView tutorial_title = dialog.findViewById(R.id.terms_txt);
        LinearLayout terms_layout = dialog.findViewById(R.id.terms_layout);
        final ImageView show_img = dialog.findViewById(R.id.show_img);
        // The button always opens unchecked, but isConfirm is a field and keeps its last value, so
        // the first tap toggles from that value.
        tutorial_checkbox.setChecked(false);
        terms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips showTerms and swaps the arrow: down arrow with the terms hidden, up arrow
                // with them shown.
                if (showTerms) {
                    showTerms = false;

                    Drawable res = getResources().getDrawable(R.drawable.down_arrow);
                    show_img.setImageDrawable(res);
                    tutorial_title.setVisibility(View.GONE);
                } else {
                    showTerms = true;
                    Drawable res = getResources().getDrawable(R.drawable.up_arrow);
                    show_img.setImageDrawable(res);
                    tutorial_title.setVisibility(View.VISIBLE);
                }
            }

        });
        // A RadioButton is not unchecked by tapping, so this listener sets the check state itself
        // and writes the matching showPopUp value for showDialogMessage to read on a later run.
        tutorial_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirm) {
                    isConfirm = false;
                    tutorial_checkbox.setChecked(false);
                    Paper.book().write("showPopUp", false);
                } else {
                    isConfirm = true;
                    tutorial_checkbox.setChecked(true);
                    Paper.book().write("showPopUp", true);
                }
            }
        });
        // Dismisses and ends the first-login sequence exactly as the close icon does.
        btn_go_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
                Paper.book().write("isFirstTimeloggedIn", false);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFirstTimeloggedIn = (boolean) Paper.book().read("isFirstTimeloggedIn");
                Paper.book().write("isFirstTimeloggedIn", false);
            }
        });
        dialog.show();
    }

    /**
     * Besides attaching listeners, this looks up the drawer list, header, refresh layout and grid
     * and creates arrayList, so getData, populateListItems and setVals all depend on it having run
     * first.
     */
    private void setListeners() {
        iv_start.setOnClickListener(this);
        iv_end.setOnClickListener(this);
        cl_container = findViewById(R.id.cl_container);
        listview = findViewById(R.id.list_slidermenu);
        left_slider = findViewById(R.id.slider);
        nav_header_username = findViewById(R.id.nav_header_username);
        arrayList = new ArrayList<>();
        dashboard_swipe_refresh_layout = findViewById(R.id.dashboard_swipe_refresh_layout);
        dashboard_swipe_refresh_layout.setOnRefreshListener(this);
        rv = findViewById(R.id.rv);

    }

    private void initViews() {
        iv_start = findViewById(R.id.iv_start);
        iv_end = findViewById(R.id.iv_end);
        // The right-hand header button starts invisible and so receives no clicks; logout is
        // reached through the drawer's sign-out entry.
        iv_end.setVisibility(View.INVISIBLE);
        tv_title = findViewById(R.id.tv_title);

    }


    /**
     * A first back press closes an open drawer; otherwise it takes two presses within one second
     * to finish.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Snackbar.make(cl_container, getResources().getString(R.string.click_again_to_exit), Snackbar.LENGTH_SHORT).show();
            // Resets the flag after 1000 ms, so a slower second press shows the snackbar again
            // instead of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.iv_end:
                doLogout();
                break;
        }
    }

    /**
     * Yes starts the login screen with CLEAR_TOP, finishes this screen and deletes every key in
     * the default Paper book, including user_model, providerDtl and the first-login flags; no
     * leaves everything unchanged.
     */
    private void doLogout() {

        String msg = getResources().getString(R.string.logout_text);
        String yes = getResources().getString(R.string.yes_text);
        String no = getResources().getString(R.string.no_text);

        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DashBoardActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        Paper.book().destroy();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .show();
    }

    /**
     * Sets up the two-column grid with spacing from the _15sdp dimension; the adapter is bound to
     * providerModels, which stays empty until serviceproviderAPI fills it.
     */
    private void setVals() {
        tv_title.setText(getResources().getString(R.string.select_provider));

        adapter = new ProvidersRecyclerAdapter(providerModels, this);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getApplicationContext(), R.dimen._15sdp);
        rv.addItemDecoration(itemDecoration);
        rv.setAdapter(adapter);


    }

    /**
     * Fetches providers while the grid is hidden and the refresh spinner is shown. Offline, it
     * hides the spinner and shows the shared no-internet dialog without sending a request. On a
     * status-true response it rebuilds providerModels from data.providerDtl and caches the raw
     * array; status false shows the server's msg. Each response path hides the spinner, and only a
     * success response makes the grid visible again.
     */
    private void serviceproviderAPI() {

        rv.setVisibility(View.GONE);
        showRefreshProgressBar();
        if (!NetworkUtil.isConnected(DashBoardActivity.this)) {
            hideRefreshProgressBar();
            BaseActivity.showNoInternetDialog(DashBoardActivity.this);
        } else {
            String serviceproviderAPI = "https://api.reload.example/Reload4UAPI/api/serviceprovider";
            NetworkRequest.getInstance(DashBoardActivity.this).strReqGetWithoutLoader(DashBoardActivity.this, serviceproviderAPI, "DashBoardActivity", new MyNetworkResponse() {
                @Override
                public void onSuccessResponse(String response) {
                    rv.setVisibility(View.VISIBLE);
                    providerModels.clear();
                    try {
                        JSONObject mainObj = new JSONObject(response);
                        boolean status = mainObj.optBoolean("status");
                        if (status) {
                            // data is read as a string and parsed again, so it works whether the
                            // field holds a nested object or a string containing JSON.
                            String data = mainObj.optString("data");

                            JSONObject dataObj = new JSONObject(data);


                            // getJSONArray throws JSONException when either array is missing; the
                            // catch then only logs and hides the spinner.
                            providerDtl = dataObj.getJSONArray("providerDtl");
                            JSONArray IconPath = dataObj.getJSONArray("IconPath");

                            // An empty providerDtl leaves the cleared list empty and does not
                            // overwrite the cached copy.
                            if (providerDtl.length() > 0) {
                                Paper.book().write("providerDtl", providerDtl);
                                for (int i = 0; i < providerDtl.length(); i++) {
                                    JSONObject providerObj = providerDtl.getJSONObject(i);
                                    ProviderModel model = new ProviderModel();
                                    String service_id = providerObj.optString("service_id");
                                    String providerName = providerObj.optString("providerName");
                                    String telcoId = providerObj.optString("telcoId");
                                    model.setService_id(service_id);
                                    model.setProviderName(providerName);
                                    // For each provider every icon entry is checked, and the last
                                    // entry with an equal telcoId wins. Example: a provider with
                                    // telcoId "3" against icons with telcoId "1" and "3" takes the
                                    // second entry's iconPath; with no match, the model's telcoId
                                    // and img stay unset.
                                    if (IconPath.length() > 0) {
                                        for (int j = 0; j < IconPath.length(); j++) {
                                            JSONObject IconPath_Obj = IconPath.getJSONObject(j);
                                            String telcoId_icon = IconPath_Obj.optString("telcoId");
                                            if (telcoId.equals(telcoId_icon)) {
                                                model.setTelcoId(IconPath_Obj.optString("telcoId"));
                                                model.setImg(IconPath_Obj.optString("iconPath"));
                                            }
                                        }
                                    }
                                    providerModels.add(model);
                                }
                            }
                            adapter.notifyAdapter(providerModels);
                            hideRefreshProgressBar();
                        } else {
                            String msg = mainObj.optString("msg");
                            Toast.makeText(DashBoardActivity.this, msg, Toast.LENGTH_LONG).show();
                            hideRefreshProgressBar();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideRefreshProgressBar();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // When present, the error body is parsed as JSON and its Message shown; a
                    // missing or non-JSON body shows nothing beyond hiding the spinner.
                    hideRefreshProgressBar();
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null && networkResponse.data != null) {
                        String jsonError = new String(networkResponse.data);
                        try {
                            JSONObject mainObj = new JSONObject(jsonError);
                            String message = mainObj.optString("Message");
                            Toast.makeText(DashBoardActivity.this, message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            });

        }

    }

    /**
     * Copies the tapped provider's telcoId, name and service id into a fresh model, attaches the
     * whole cached provider array as a string, and stores it under providerModel for the reload
     * screen to read; img is not copied.
     */
    @Override
    public void onItemClick(ProviderModel item) {

        ProviderModel model = new ProviderModel();
        model.setTelcoId(item.getTelcoId());
        model.setProviderName(item.getProviderName());
        model.setService_id(item.getService_id());
        model.setProvideDtl(providerDtl.toString());
        Paper.book().write("providerModel", model);
        Intent intent = new Intent(DashBoardActivity.this, ReloadDetailsActivity.class);
        startActivity(intent);

    }


    /**
     * A swipe reruns the full fetch; since the layout is already refreshing,
     * showRefreshProgressBar leaves it alone and hideRefreshProgressBar ends the refresh.
     */
    @Override
    public void onRefresh() {
        serviceproviderAPI();
    }

    /**
     * Positions follow the order populateListItems used for the user type: eight agent entries or
     * five customer entries; any other position only closes the drawer. The drawer closes after
     * every choice, including after the logout dialog is shown.
     */
    public void selectItem(int position) {
        if (user_type.equals("agent")) {
            switch (position) {
                case 0:
                    startActivity(new Intent(DashBoardActivity.this, NotificationsActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(DashBoardActivity.this, MyAccountActivity.class));
                    break;

                case 2:
                    startActivity(new Intent(DashBoardActivity.this, TransactionHistoryActivityNew.class));
                    break;
                case 3:
                    startActivity(new Intent(DashBoardActivity.this, DailyTransactionReportActivity.class));
                    break;

                case 4:
                    // The username serves as the referral id embedded in the shared link.
                    share(username);
                    break;

                case 5:
                    startActivity(new Intent(DashBoardActivity.this, HelpAndSupportActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(DashBoardActivity.this, AboutActivity.class));
                    break;

                case 7:
                    doLogout();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    startActivity(new Intent(DashBoardActivity.this, MyAccountActivity.class));
                    break;

                case 1:
                    startActivity(new Intent(DashBoardActivity.this, TransactionHistoryActivityNew.class));
                    break;

                case 2:
                    startActivity(new Intent(DashBoardActivity.this, HelpAndSupportActivity.class));
                    break;

                case 3:
                    Intent intent = new Intent(DashBoardActivity.this, AboutActivity.class);
                    // Only the customer path passes a type extra to the About screen.
                    intent.putExtra("type", "About");
                    startActivity(intent);
                    break;

                case 4:
                    doLogout();

                    break;
            }
        }

        closeDrawer();
    }

    /**
     * Builds the referral link in three steps: a deep link carrying the id, a long Firebase
     * dynamic link wrapping it, then an asynchronous shortening call that opens the share sheet.
     */
    private void share(String referralId) {
        Uri shortLink = createShareUri(referralId);
        Log.d("Shared Link:", shortLink.toString());
        Uri dynamicUri = createDynamicUri(shortLink);
        Log.d("Dynamic Link:", dynamicUri.toString());
        shortenLink(dynamicUri);
    }

    /**
     * The listener is scoped to this activity, so it is removed if the activity stops before the
     * result arrives; on failure only an error is logged and the user sees nothing.
     */
    private void shortenLink(Uri dynamicLink) {
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(dynamicLink)
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Log.d("shortLink", shortLink.toString());

                            String shareMessage = "Hey you! Wanna earn some extra cash? Join Reload4U as a representative. Get it here: " + shortLink;

                            // createChooserIntent wraps a plain-text send intent in a chooser, so
                            // the user picks the target app each time.
                            Intent sendIntent = ShareCompat.IntentBuilder
                                    .from(DashBoardActivity.this)
                                    .setType("text/plain")
                                    .setText(shareMessage)
                                    .createChooserIntent();

                            startActivity(sendIntent);
                        } else {
                            Log.e("shorten_error", "error creating link");
                        }
                    }
                });
    }

    /**
     * Builds the long link locally with no network call: the share URI as the deep link, the
     * domain prefix, default Android parameters, iOS bundle and store parameters, and a social
     * preview title, description and image.
     */
    private Uri createDynamicUri(Uri shareUri) {

        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(shareUri)
                .setDomainUriPrefix(DYNAMIC_LINK_DOMAIN)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("my.pelneno.MyReload").setAppStoreId("YOUR_APP_STORE_ID").build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/dfXtJuuZHfash9EAjsdo3FOLVmvJ6SUixTWK6nLew247ko0lOnTUqtYo-7WGA-e2HAA=s360"))
                                .setTitle("Reload4U Referral")
                                .setDescription("Click this link to sign up!")
                                .build()
                ).buildDynamicLink().getUri();

    }

    /**
     * Scheme, host and path come from string resources; the query is set pre-encoded, so only the
     * referral id is escaped. Example: username "ali b" gives referralId=ali%20b followed by the
     * fixed app and fallback parameters.
     */
    private Uri createShareUri(String referralId) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(getString(R.string.config_scheme))
                .authority(getString(R.string.config_host))
                .appendPath(getString(R.string.new_config_path_referal))
                .encodedQuery(QUERY_PARAM_REFERRAL + "=" + Uri.encode(referralId) + "&apn=com.pelneno.mobilereload&ibi=my.pelneno.MyReload&dfl=reload4u.com://&isi=YOUR_APP_STORE_ID&forcedRedirectEnabled=1");
        return uriBuilder.build();
    }


    /**
     * Closes the start drawer only when it is open; selectItem calls this after every menu choice.
     */
    private void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Skips when a refresh is already showing; otherwise posts the change so it runs on a later
     * main-thread pass, disabling swipe while the spinner shown by code runs. The isRefreshing
     * check happens at call time, before the posted change applies.
     */
    public void showRefreshProgressBar() {
        if (dashboard_swipe_refresh_layout != null) {
            if (!dashboard_swipe_refresh_layout.isRefreshing()) {
                dashboard_swipe_refresh_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        dashboard_swipe_refresh_layout.setEnabled(false);
                        dashboard_swipe_refresh_layout.setRefreshing(true);
                    }
                });
            }
        }
    }

    public void hideRefreshProgressBar() {
        if (dashboard_swipe_refresh_layout != null) {
            // Re-enables swipe once loading ends, reversing showRefreshProgressBar. The check runs
            // in the posted runnable, after a show that is still pending.
            dashboard_swipe_refresh_layout.post(new Runnable() {
                @Override
                public void run() {
                    if (dashboard_swipe_refresh_layout.isRefreshing()) {
                        dashboard_swipe_refresh_layout.setRefreshing(false);
                        dashboard_swipe_refresh_layout.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Returns false when any of bank name, account number or account holder name is empty,
     * checking all three and leaving the result in isValid. Example: bank "X", account "", holder
     * "Y" gives false. The fields must be non-null, since equals is called on each.
     */
    private boolean validate() {

        isValid = true;
        if (bank_name.equals("")) {
            isValid = false;
        }
        if (account_number.equals("")) {
            isValid = false;
        }
        if (name_of_account_holder.equals("")) {
            isValid = false;
        }
        return isValid;

    }
}
