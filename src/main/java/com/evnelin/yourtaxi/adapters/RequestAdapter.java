/*
 * Feeds a list of Request objects to a RecyclerView, one row per element. onCreateViewHolder
 * inflates the row layout, and the ViewHolder looks up its six TextViews once. onBindViewHolder
 * then copies the six strings of the Request at the given position into those views. The adapter
 * keeps the list by reference, so the list's size at each getItemCount call sets the row count.
 */
package com.evnelin.yourtaxi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelin.yourtaxi.R;

import java.util.List;

public class RequestAdapter extends
        RecyclerView.Adapter<RequestAdapter.ViewHolder> {
    /**
     * Caches the row's TextViews so that binding a recycled row needs no repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timestampTextView;
        public TextView vcatView;
        public TextView amountView;
        public TextView phoneView;
        public TextView fromView;
        public TextView toView;


        public ViewHolder(View itemView) {
            super(itemView);

            timestampTextView = itemView
                    .findViewById(R.id.textViewtimestamp);
            vcatView = itemView.findViewById(R.id.textViewvcat);
            amountView = itemView.findViewById(R.id.textViewamount);
            phoneView = itemView.findViewById(R.id.textViewphone);
            fromView = itemView.findViewById(R.id.textViewfrom);
            toView = itemView.findViewById(R.id.textViewto);
        }
    }
    private List<Request> mrequests;


    public RequestAdapter(List<Request> requests) {
        mrequests = requests;
    }

    @Override
    public RequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's parameters be resolved against it.
        View requestView = inflater.inflate(R.layout.layout_lists, parent, false);

        ViewHolder viewHolder = new ViewHolder(requestView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RequestAdapter.ViewHolder viewHolder, int position) {
        // position must lie within the list's current size, because an out-of-range index makes
        // get throw.
        Request currentRequest = mrequests.get(position);

        TextView timestampTextView = viewHolder.timestampTextView;
        timestampTextView.setText(currentRequest.timestamp);
        TextView vcatView = viewHolder.vcatView;
        vcatView.setText(currentRequest.vcat);
        TextView amountView = viewHolder.amountView;
        amountView.setText(currentRequest.amount);
        TextView phoneView = viewHolder.phoneView;
        phoneView.setText(currentRequest.phone);
        TextView fromView = viewHolder.fromView;
        fromView.setText(currentRequest.from);
        TextView toView = viewHolder.toView;
        toView.setText(currentRequest.to);

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return mrequests.size();
    }
}
