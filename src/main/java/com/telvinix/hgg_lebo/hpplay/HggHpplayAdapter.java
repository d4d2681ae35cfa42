/*
 * RecyclerView adapter for the picker list that wraps each device in an InfoWithState holding its
 * on-screen status text. updateDatas rebuilds the rows from a device list, and setStateShow moves
 * the single status label to one row. Taps on any row go through one shared listener, which reads
 * the row's position and device from view tags and passes them to the activity's
 * OnItemClickListener.
 */
package com.telvinix.hgg_lebo.hpplay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvinix.hgg_lebo.R;
import com.telvinix.hgg_lebo.letool.OnItemClickListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class HggHpplayAdapter extends RecyclerView.Adapter<HggHpplayAdapter.RecyclerHolder> {

    private Context mContext;
    private OnItemClickListener mItemClickListener;
    private LayoutInflater mInflater;
    private List<InfoWithState> mDatas;

    private static final String TAG = "BrowseAdapter";

    public HggHpplayAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_hgg_hpplay, parent, false);
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        InfoWithState infoWithState = mDatas.get(position);
        if (infoWithState == null) {
            return;
        }
        LelinkServiceInfo info = infoWithState.getmInfo();

        String name = info.getName();
        holder.mmTitle.setText(name);

        // The tags carry the position and device so that the one shared listener needs no per-row
        // state.
        holder.mmItem.setTag(R.id.id_position, position);
        holder.mmItem.setTag(R.id.id_info, info);

        holder.mmItem.setOnClickListener(mOnItemClickListener);

        String stateStr = infoWithState.getStateStr();
        // A null label leaves the text view as it was.
        if(stateStr!=null) {
            holder.mmState.setText(stateStr);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * A null list is ignored and the old rows stay. Each device starts with the connected label if
     * it is already connected, otherwise with an empty string.
     */
    public void updateDatas(List<LelinkServiceInfo> infos) {
        if (infos != null) {
            mDatas.clear();

            List<InfoWithState> infoWithStates = new ArrayList<>();

            for (LelinkServiceInfo temp : infos) {
                String stateStr = "";
                if (temp.isConnect()) {
                    stateStr = "已连接";
                }

                infoWithStates.add(new InfoWithState(stateStr, temp));
            }
            mDatas.addAll(infoWithStates);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears every row's label and then sets the given row's, so at most one row shows a status.
     * For example, labels [connected, "", ""] with setStateShow(2, connecting) become ["", "",
     * connecting]. postion must be within the list, and every label must be non-null.
     */
    void setStateShow(int postion, String stateStr) {
        for (InfoWithState temp : mDatas) {
            if (!temp.getStateStr().isEmpty()) {
                temp.setStateStr("");
            }
        }
        mDatas.get(postion).setStateStr(stateStr);
        notifyDataSetChanged();
    }

    /**
     * Shared by all rows; taps are dropped when no item listener is set.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.id_position);
            LelinkServiceInfo info = (LelinkServiceInfo) v.getTag(R.id.id_info);

            if (mItemClickListener != null) {
                mItemClickListener.onClick(position, info);
            }
        }
    };

    class RecyclerHolder extends RecyclerView.ViewHolder {

        TextView mmTitle;
        TextView mmState;
        LinearLayout mmItem;

        private RecyclerHolder(View itemView) {
            super(itemView);

            mmTitle = itemView.findViewById(R.id.mmTitle);
            mmState = itemView.findViewById(R.id.mmState);
            mmItem = itemView.findViewById(R.id.mmItem);
        }
    }
}
