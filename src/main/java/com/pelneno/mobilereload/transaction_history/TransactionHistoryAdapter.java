/*
 * Shows a list of HistoryModel entries as foldable transaction-history cards in a RecyclerView,
 * all built from one row layout. onBindViewHolder resets each row, restores the fold state stored
 * in its model, and then hands the row to doAgent or doCustomer, chosen by the user type given at
 * construction. doAgent also picks a layout by transaction type: Reload, Deposit, or anything
 * else. Each path builds a plain-text summary and wires the share row to shareText, which starts a
 * text send intent through the hosting Activity. The ViewHolder folds or unfolds a card on a row
 * click and writes the new state back into the model so it survives recycling, while
 * notifyAdapter, addItem and deleteItem change the backing list and redraw every row.
 */
package com.pelneno.mobilereload.transaction_history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference without copying it, so addItem and
     * deleteItem change the caller's list in place; notifyAdapter swaps in a different list.
     */
    private List<HistoryModel> data;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the row whose expand animation finished last. It starts at 0 as an int
     * field default, and addItem shifts it so it keeps pointing at the same entry.
     */
    private int lastExpandedCardPosition;
    private String reload_sharable_content, deposit_sharable_content, withdrawal_sharable_content;
    /**
     * sharable_date is rewritten by doAgent on every bind. user_type is compared with "agent"
     * exactly, so any other value, including another letter case, takes the customer path; it must
     * not be null, because equals is called on it.
     */
    private String sharable_date, user_type;

    /**
     * The user type is fixed for the adapter's lifetime, so every row is laid out for the same
     * kind of user.
     */
    public TransactionHistoryAdapter(RecyclerView recyclerView, ArrayList<HistoryModel> data, String user_type) {
        this.recyclerView = recyclerView;
        this.data = data;
        this.user_type = user_type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the row's layout params resolve against it.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.transaction_history_item, viewGroup, false);

        return new ViewHolder(view);
    }

    /**
     * Runs for every row that scrolls into view, and again after each notifyDataSetChanged, so
     * each call must set every view the two paths touch.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        HistoryModel model = data.get(position);
        // Reset on every bind so a recycled row never keeps a colour or amount set for another
        // entry, and takes the fold stored for its own entry.
        holder.tran_type.setTextColor(holder.tran_type.getContext().getResources().getColor(R.color.black));
        holder.tv_reload_amount.setTextColor(holder.tv_reload_amount.getContext().getResources().getColor(R.color.black));
        holder.tv_amount.setText("");
        // Fold state lives in the model, not the view, because the ViewHolder's click handler
        // writes it there; a recycled holder would otherwise show the fold of whatever entry it
        // held before.
        holder.expandableView.setExpanded(model.isExpanded());
        holder.expandableView.setVisibility(model.isExpanded() ? View.VISIBLE : View.GONE);
        // The hide icon shows on an expanded card and the show icon on a collapsed one; INVISIBLE
        // rather than GONE keeps both icons' space reserved so the header does not shift.
        holder.iv_hide.setVisibility(model.isExpanded() ? View.VISIBLE : View.INVISIBLE);
        holder.iv_show.setVisibility(model.isExpanded() ? View.INVISIBLE : View.VISIBLE);
        // Agents get a share row only for Reload entries whose transaction id is not "0".
        // Customers always get one. The transaction id and type must not be null, since equals is
        // called on them.
        if (user_type.equals("agent")) {
            if (model.getTransaction_id().equals("0")) {
                holder.share_layout.setVisibility(View.GONE);
            } else {
                if (model.getType().equals("Reload")) {
                    holder.share_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.share_layout.setVisibility(View.GONE);
                }
            }
            doAgent(holder, model);
        } else {
            holder.share_layout.setVisibility(View.VISIBLE);
            doCustomer(holder, model);
        }
    }

    /**
     * Fills an agent row. It first derives the share date, then switches on the type to set
     * labels, which rows show, colours and the share text, and then fills the header date, the
     * shared fields, the commission row and the provider image.
     */
    private void doAgent(ViewHolder holder, final HistoryModel model) {

        // Turns the stored month/day/year-with-time string into day-month-year for the share text.
        // If it does not parse, the raw string is used as it stands, so sharing still works.
        SimpleDateFormat shareableDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            SimpleDateFormat historyDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date historyDate = historyDateFormat.parse(model.getHistoryDate());
            sharable_date = shareableDateFormat.format(historyDate);
        } catch (ParseException e) {
            e.printStackTrace();
            sharable_date = model.getHistoryDate();
        }

        // This default amount text applies to Reload and the default branch; the Deposit branch
        // overwrites it with the signed total.
        holder.tv_reload_amount.setText("RM " + model.getAmount());
        // Matching is exact and case-sensitive: only "Reload" and "Deposit" have their own
        // branches, and every other type string, whatever it is, gets the withdrawal-style layout.
        switch (model.getType()) {
            case "Reload":
                holder.tran_type.setText("Payment : ");
                holder.amount_txt.setText("Reload Amount : ");
                holder.telco_layout.setVisibility(View.VISIBLE);
                holder.payment_method_layout.setVisibility(View.GONE);
                holder.amount_layout.setVisibility(View.VISIBLE);
                holder.admin_fee_layout.setVisibility(View.GONE);
                holder.i_serve_layout.setVisibility(View.VISIBLE);
                holder.reloadPhn_layout.setVisibility(View.VISIBLE);
                holder.agent_fee_layout.setVisibility(View.VISIBLE);
                // The same agent commission appears twice, added as the agent fee and subtracted
                // in the i_serve row. The total is shown as a debit built from getPayment_total.
                holder.tv_agent_fee.setText("+RM " + model.getAgentCommission());
                holder.tv_total.setTextColor(holder.tv_total.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_total.setText("-RM " + model.getPayment_total());
                holder.tv_i_serve_amount.setTextColor(holder.tv_total.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_i_serve_amount.setText("-RM " + model.getAgentCommission());
                holder.tv_beginning_balance.setText("RM " + model.getBeginningBal());
                holder.tv_ending_balance.setText("RM " + model.getEndingBal());
                holder.status_txt.setText("Reload Status : ");
                // Built into a final local at bind time, so this row's listener captures this
                // row's own reload text.
                final String reload_sharable_content = setSharableReloadContent(sharable_date, model);
                holder.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareText(holder.share_layout.getContext(), reload_sharable_content);
                    }
                });
                break;

            case "Deposit":
                holder.tran_type.setText("Top-Up : ");
                holder.telco_layout.setVisibility(View.GONE);
                holder.reloadPhn_layout.setVisibility(View.GONE);
                holder.payment_method_layout.setVisibility(View.VISIBLE);
                holder.amount_layout.setVisibility(View.VISIBLE);
                holder.i_serve_layout.setVisibility(View.GONE);
                holder.admin_fee_layout.setVisibility(View.VISIBLE);
                holder.agent_fee_layout.setVisibility(View.GONE);
                holder.tv_adminFee.setText("-RM " + model.getAdminFee());
                holder.amount_txt.setText("Top-Up : ");
                // For a top-up, the amount row shows the total as a green credit, and the admin
                // fee is shown as a red debit beside it.
                holder.tv_reload_amount.setText("+RM " + model.getTotal());
                holder.tv_reload_amount.setTextColor(holder.amount_txt.getContext().getResources().getColor(R.color.green));
                holder.tv_adminFee.setTextColor(holder.tv_adminFee.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_beginning_balance.setText("RM " + model.getBeginningBal());
                holder.tv_ending_balance.setText("RM " + model.getEndingBal());
                holder.tv_total.setTextColor(holder.tv_total.getContext().getResources().getColor(R.color.green));
                holder.tv_total.setText("+RM " + model.getPayment_total());
                holder.status_txt.setText("Transaction Status : ");
                deposit_sharable_content = setSharableDepositContent(sharable_date, model);
                holder.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareText(holder.share_layout.getContext(), deposit_sharable_content);
                    }
                });
                break;

            default:
                // The type string itself becomes the label, so a new server-side type shows under
                // its own name with the withdrawal fields.
                holder.tran_type.setText(model.getType() + " : ");
                holder.telco_layout.setVisibility(View.GONE);
                holder.reloadPhn_layout.setVisibility(View.GONE);
                holder.payment_method_layout.setVisibility(View.GONE);
                holder.amount_layout.setVisibility(View.VISIBLE);
                holder.admin_fee_layout.setVisibility(View.VISIBLE);
                holder.i_serve_layout.setVisibility(View.GONE);
                holder.agent_fee_layout.setVisibility(View.GONE);
                holder.tv_adminFee.setText("-RM " + model.getAdminFee());
                holder.amount_txt.setText("Withdrawal Payment : ");
                // Only this branch fills tv_amount; the other branches rely on the empty text set
                // at the start of the bind.
                holder.tv_amount.setText("-RM " + model.getAmount());
                holder.tv_amount.setTextColor(holder.tv_amount.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_adminFee.setTextColor(holder.tv_adminFee.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_total.setTextColor(holder.tv_total.getContext().getResources().getColor(R.color.red_customized));
                holder.tv_total.setText("-RM " + model.getPayment_total());
                holder.status_txt.setText("Transaction Status : ");
                withdrawal_sharable_content = setSharableWithdrawalContent(sharable_date, model);
                holder.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareText(holder.share_layout.getContext(), withdrawal_sharable_content);
                    }
                });
                break;
        }

        // Header date as day, abbreviated month name and year. The month abbreviation comes from
        // the device's default locale, because no Locale is passed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat historyDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date historyDate = null;
        try {
            historyDate = historyDateFormat.parse(model.getHistoryDate());
            holder.headTextView.setText(sdf.format(historyDate));
            holder.headTextView.setTextColor(holder.headTextView.getContext().getResources().getColor(R.color.black));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tv_name.setText(model.getProviderName());
        holder.tv_payment_method.setText(model.getPayment_type());
        holder.tv_hp_no.setText(model.getReload_hp_no());
        holder.tv_trans_id.setText(model.getTransaction_id());
        holder.tv_status.setText(model.getStatus());

        // Only the exact string "0.00" hides the commission row; a value such as "0" or "0.0"
        // would still show as "+RM 0".
        if (model.getCommission().equals("0.00")) {
            holder.commission_layout.setVisibility(View.GONE);
        } else {
            holder.commission_layout.setVisibility(View.VISIBLE);
            holder.tv_comm_amount.setText("+RM " + model.getCommission());
        }

        // The same drawable fills in while loading, when loading fails and for an empty image
        // url, which Picasso rejects.
        if (!model.getImg().isEmpty()) {
            Picasso.get()
                    .load(model.getImg())
                    .placeholder(R.drawable.ic_circle_theme) // optional
                    .error(R.drawable.ic_circle_theme)
                    .into(holder.iv_provider);
        } else {
            holder.iv_provider.setImageResource(R.drawable.ic_circle_theme);
        }
    }

    /**
     * Reload share text for agents. Amount and fee go in without a currency prefix, and only the
     * total gets "RM" with no space, for example "TOTAL: RM10.50".
     */
    private String setSharableReloadContent(String sharable_date, HistoryModel model) {
        return "Date: " +
                sharable_date +
                "\n" + model.getProviderName() +
                "\nReload HP Number: " +
                model.getReload_hp_no() +
                "\nTransaction ID: " +
                model.getTransaction_id() +
                "\nReload Amount: " +
                model.getAmount() +
                "\ni-Serve\u2019s Convenience Fee: " +
                model.getAgentCommission() +
                "\nTOTAL: " +
                "RM" +
                model.getTotal();
    }

    /**
     * Customer variant of the reload text: the admin fee takes the place of the agent commission
     * and is labelled as a processing fee.
     */
    private String setCustomerSharableReloadContent(String sharable_date, HistoryModel model) {
        return "Date: " +
                sharable_date +
                "\n" + model.getProviderName() +
                "\nReload HP Number: " +
                model.getReload_hp_no() +
                "\nTransaction ID: " +
                model.getTransaction_id() +
                "\nReload Amount: " +
                model.getAmount() +
                "\nProcessing Fee: " +
                model.getAdminFee() +
                "\nTOTAL: " +
                "RM" +
                model.getTotal();
    }

    /**
     * Withdrawal share text carries no provider, phone number or payment method, only the id,
     * admin fee and total.
     */
    private String setSharableWithdrawalContent(String sharable_date, HistoryModel model) {
        return "Date: " +
                sharable_date +
                "\nTransaction ID: " +
                model.getTransaction_id() +
                "\nAdmin Fee: " +
                model.getAdminFee() +
                "\nTOTAL: " +
                "RM" +
                model.getTotal();
    }

    /**
     * Deposit share text is the withdrawal layout plus the payment method line.
     */
    private String setSharableDepositContent(String sharable_date, HistoryModel model) {
        return "Date: " +
                sharable_date +
                "\nTransaction ID: " +
                model.getTransaction_id() +
                "\nPayment Method: " +
                model.getPayment_type() +
                "\nAdmin Fee: " +
                model.getAdminFee() +
                "\nTOTAL: " +
                "RM" +
                model.getTotal();
    }

    /**
     * The context must be an Activity, because of the cast; a plain application context would
     * throw ClassCastException here. getIntent yields the plain text send intent that the builder
     * has set up.
     */
    public void shareText(Context context, String textToShare) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        Intent intent = builder
                .setChooserTitle("Share using")
                .setType("text/plain")
                .setText(textToShare)
                .getIntent();

        // If no installed app can handle plain-text sends, the click does nothing instead of
        // throwing ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Every customer row uses the reload layout whatever its type: balances, agent fee, i_serve
     * and payment method rows are hidden. The total is a debit taken from getTotal, where the
     * agent path uses getPayment_total.
     */
    private void doCustomer(final ViewHolder holder, final HistoryModel model) {
        holder.tran_type.setText("Payment : ");
        holder.telco_layout.setVisibility(View.VISIBLE);
        holder.payment_method_layout.setVisibility(View.GONE);
        holder.amount_layout.setVisibility(View.VISIBLE);
        holder.admin_fee_layout.setVisibility(View.VISIBLE);
        holder.reloadPhn_layout.setVisibility(View.VISIBLE);
        holder.agent_fee_layout.setVisibility(View.GONE);
        // The balance rows are hidden only here, and doAgent never sets them visible again.
        holder.beginning_balance_layout.setVisibility(View.GONE);
        holder.i_serve_layout.setVisibility(View.GONE);
        holder.ending_balance_layout.setVisibility(View.GONE);
        holder.tv_adminFee.setText("-RM " + model.getAdminFee());
        holder.tv_adminFee.setTextColor(holder.tv_adminFee.getContext().getResources().getColor(R.color.red_customized));
        holder.tv_total.setTextColor(holder.tv_total.getContext().getResources().getColor(R.color.red_customized));
        holder.tv_total.setText("-RM " + model.getTotal());
        holder.status_txt.setText("Reload Status : ");

        // Declared outside the try so the share text further down can reuse sdf and the parsed
        // historyDate. historyDate stays null when parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Date historyDate = null;
        try {
            SimpleDateFormat historyDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            historyDate = historyDateFormat.parse(model.getHistoryDate());
            holder.headTextView.setText(sdf.format(historyDate));
            holder.headTextView.setTextColor(holder.headTextView.getContext().getResources().getColor(R.color.black));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.tv_name.setText(model.getProviderName());
        // Customer rows always show the plain amount in black, because the bind reset sets the
        // colour and nothing here changes it.
        holder.tv_reload_amount.setText("RM " + model.getAmount());
        holder.tv_payment_method.setText(model.getPayment_type());
        holder.tv_hp_no.setText(model.getReload_hp_no());
        holder.tv_trans_id.setText(model.getTransaction_id());
        holder.tv_status.setText(model.getStatus());

        // Same exact-match rule as the agent path: only "0.00" hides the commission row.
        if (model.getCommission().equals("0.00")) {
            holder.commission_layout.setVisibility(View.GONE);
        } else {
            holder.commission_layout.setVisibility(View.VISIBLE);
            holder.tv_comm_amount.setText("+RM " + model.getCommission());
        }

        // Picasso rejects an empty path, so no load is started when the image url is empty; the
        // placeholder shows instead.
        if (!model.getImg().isEmpty()) {
            Picasso.get()
                    .load(model.getImg())
                    .placeholder(R.drawable.ic_circle_theme) // optional
                    .error(R.drawable.ic_circle_theme)
                    .into(holder.iv_provider);
        } else {
            holder.iv_provider.setImageResource(R.drawable.ic_circle_theme);
        }

        // The customer share text takes its date in the same format as the header, not the
        // day-month-year form used for agents; a date that does not parse goes in as sent.
        final String shareText = setCustomerSharableReloadContent(historyDate == null ? model.getHistoryDate() : sdf.format(historyDate), model);
        // The lambda captures the local String; the call still resolves to the shareText method
        // because Java keeps method and variable names apart.
        holder.share_layout.setOnClickListener(view -> shareText(holder.share_layout.getContext(), shareText));
    }

    /**
     * Counts whatever list is current, so after notifyAdapter it reflects the new list's size.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Declared as an inner class rather than a static one so the click handler and expand listener
     * can reach the adapter's data list and lastExpandedCardPosition.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView headTextView;
        TextView tran_type;
        TextView tv_total;
        TextView tv_name;
        TextView amount_txt;
        TextView status_txt;
        TextView tv_reload_amount;
        TextView tv_hp_no;
        TextView tv_trans_id;
        TextView tv_status;
        TextView tv_comm_amount;
        TextView tv_agent_fee;
        TextView tv_adminFee;
        TextView tv_amount;
        TextView tv_payment_method;
        TextView tv_beginning_balance;
        TextView tv_ending_balance;
        TextView tv_i_serve_amount;
        ImageView iv_show;
        ImageView iv_hide;
        ImageView iv_provider;
        LinearLayout telco_layout;
        LinearLayout amount_layout;
        LinearLayout reloadPhn_layout;
        LinearLayout transID_layout;
        LinearLayout status_layout;
        LinearLayout commission_layout;
        LinearLayout agent_fee_layout;
        LinearLayout payment_method_layout;
        LinearLayout admin_fee_layout;
        LinearLayout share_layout;
        LinearLayout beginning_balance_layout;
        LinearLayout i_serve_layout;
        LinearLayout ending_balance_layout;
        /**
         * Foldable body of the card. Its expanded flag is set before each toggle call, and
         * onBindViewHolder overwrites it from the model.
         */
        ExpandableLinearLayout expandableView;

        ViewHolder(View itemView) {
            super(itemView);

            headTextView = itemView.findViewById(R.id.historyDate);
            tran_type = itemView.findViewById(R.id.tran_type);
            tv_total = itemView.findViewById(R.id.tv_total);
            tv_name = itemView.findViewById(R.id.tv_name);
            amount_txt = itemView.findViewById(R.id.amount_txt);
            status_txt = itemView.findViewById(R.id.status_txt);
            tv_reload_amount = itemView.findViewById(R.id.tv_reload_amount);
            tv_hp_no = itemView.findViewById(R.id.tv_hp_no);
            tv_trans_id = itemView.findViewById(R.id.tv_trans_id);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_comm_amount = itemView.findViewById(R.id.tv_comm_amount);
            tv_agent_fee = itemView.findViewById(R.id.tv_agent_fee);
            tv_adminFee = itemView.findViewById(R.id.tv_adminFee);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_payment_method = itemView.findViewById(R.id.tv_payment_method);
            tv_beginning_balance = itemView.findViewById(R.id.tv_beginning_balance);
            tv_ending_balance = itemView.findViewById(R.id.tv_ending_balance);
            tv_i_serve_amount = itemView.findViewById(R.id.tv_i_serve_amount);
            iv_show = itemView.findViewById(R.id.iv_show);
            iv_hide = itemView.findViewById(R.id.iv_hide);
            iv_provider = itemView.findViewById(R.id.iv_provider);
            telco_layout = itemView.findViewById(R.id.telco_layout);
            amount_layout = itemView.findViewById(R.id.amount_layout);
            reloadPhn_layout = itemView.findViewById(R.id.reloadPhn_layout);
            transID_layout = itemView.findViewById(R.id.transID_layout);
            status_layout = itemView.findViewById(R.id.status_layout);
            commission_layout = itemView.findViewById(R.id.commission_layout);
            agent_fee_layout = itemView.findViewById(R.id.agent_fee_layout);
            payment_method_layout = itemView.findViewById(R.id.payment_method_layout);
            admin_fee_layout = itemView.findViewById(R.id.admin_fee_layout);
            share_layout = itemView.findViewById(R.id.share_layout);
            beginning_balance_layout = itemView.findViewById(R.id.beginning_balance_layout);
            i_serve_layout = itemView.findViewById(R.id.i_serve_layout);
            ending_balance_layout = itemView.findViewById(R.id.ending_balance_layout);

            // The holder starts expanded; the first bind then replaces that with the model's
            // stored state.
            expandableView = itemView.findViewById(R.id.expandableView);
            expandableView.setExpanded(true);
            // expandListener is a field initializer, so it has already run when this line
            // executes; instance initializers run after super() and before the rest of the
            // constructor body.
            expandableView.setExpandListener(expandListener);

            // The click listener is attached once per holder, not once per bind, and it looks up
            // the current entry through getAdapterPosition each time it is clicked.
            initializeClicks();
        }

        /**
         * A tap anywhere on the row flips the fold. The model's flag is updated too, so the next
         * bind of that entry restores the same state.
         */
        private void initializeClicks() {
            // Clicks
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandableView.isExpanded()) {
                        // When collapsing, the flag is cleared before toggle; when expanding, it
                        // is set before toggle. In both branches the flag holds the target state
                        // at the moment toggle runs.
                        expandableView.setExpanded(false); // Boolean value to describe if the view is expanded or not
                        expandableView.toggle(); // Toggles the view
                        iv_hide.setVisibility(View.INVISIBLE);
                        iv_show.setVisibility(View.VISIBLE);
                        data.get(getAdapterPosition()).setExpanded(false);
                    } else {
                        iv_hide.setVisibility(View.VISIBLE);
                        iv_show.setVisibility(View.INVISIBLE);
                        expandableView.setExpanded(true);
                        data.get(getAdapterPosition()).setExpanded(true);
                        expandableView.toggle(); // Toggles the view
                    }
                }
            });

        }

        /**
         * Only the end of an expand is recorded. A finished collapse leaves
         * lastExpandedCardPosition pointing at the last card that was expanded.
         */
        ExpandListener expandListener = new ExpandListener() {
            @Override
            public void onExpandComplete() {
                lastExpandedCardPosition = getAdapterPosition();
            }

            @Override
            public void onCollapseComplete() {

            }
        };

    }

    /**
     * Replaces the backing list reference and redraws every row; lastExpandedCardPosition is left
     * as it was.
     */
    public void notifyAdapter(ArrayList<HistoryModel> newData) {
        this.data = newData;
        notifyDataSetChanged();
    }

    /**
     * Inserts an empty HistoryModel at the given index, shifting later entries up by one. For
     * example, with lastExpandedCardPosition at 3, addItem(2) moves it to 4, while addItem(5)
     * leaves it at 3.
     */
    public void addItem(int position) {
        data.add(position, new HistoryModel());
        if (position <= lastExpandedCardPosition)
            lastExpandedCardPosition++;

        // Full redraw rather than an insert notification, so every visible row is bound again and
        // no insert animation runs.
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so a position outside the list throws IndexOutOfBoundsException before any
     * redraw happens.
     */
    public void deleteItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }
}
