/*
 * Shows a list of BarangLog check results in a RecyclerView, one row_transaksi_log card per entry.
 * The adapter keeps the list it is given and sizes itself from it. It fills each recycled holder
 * from the entry at that position. BarangViewHolder looks up its six text views once, when the row
 * is inflated, so binding only sets text.
 */
package com.syrotro.internetconnection;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BarangAdapterLog extends RecyclerView.Adapter<BarangAdapterLog.BarangViewHolder>{


    /**
     * This is the same list object passed to the constructor; later changes to it show up only
     * after one of the adapter's notify calls.
     */
    List<BarangLog> barangs;

    public BarangAdapterLog(List<BarangLog> barangs){
        this.barangs = barangs;
    }


    @Override
    public BarangViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_transaksi_log, viewGroup, false);
        BarangViewHolder pvh = new BarangViewHolder(v);

        return pvh;
    }


    @Override
    public void onBindViewHolder(BarangViewHolder viewHolder, int i) {

        // Numeric fields go through String.valueOf because setText(int) would treat the number as
        // a string resource id.
        viewHolder.barangIDNO.setText(String.valueOf(barangs.get(i).getIdno()));
        viewHolder.barangsite.setText(barangs.get(i).getSitteo());
        // getTimeto holds the pingtime column, which is the configured timeto value that
        // FloatingViewService logs.
        viewHolder.barangpingtime.setText(String.valueOf(barangs.get(i).getTimeto()));
        viewHolder.barangstatus.setText(barangs.get(i).getStatus());
        viewHolder.barangdatetime.setText(barangs.get(i).getTglrec());
        viewHolder.barangconn.setText(barangs.get(i).getTypenet());

    }

    @Override
    public int getItemCount() {
        return barangs.size();
    }


    /**
     * A position outside the list throws IndexOutOfBoundsException from the list's own get.
     */
    public BarangLog getItem(int i) {
        return barangs.get(i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class BarangViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView barangIDNO;
        TextView barangsite;
        TextView barangpingtime;
        TextView barangstatus;
        TextView barangdatetime;
        TextView barangconn;


        BarangViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv_pos);
            barangIDNO = itemView.findViewById(R.id.textidno);
            barangsite = itemView.findViewById(R.id.textsite);
            barangpingtime = itemView.findViewById(R.id.textpingtime);
            barangstatus= itemView.findViewById(R.id.textstatus);
            barangdatetime= itemView.findViewById(R.id.texttime);
            barangconn= itemView.findViewById(R.id.textconn);

        }
    }
}
