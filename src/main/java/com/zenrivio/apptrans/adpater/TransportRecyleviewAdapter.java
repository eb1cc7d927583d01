/*
 * Each ProgressData becomes a view type through its ProgressDataType ordinal. Title rows get
 * adapter_transfer_title; every other type gets adapter_phone_transfer with its cancel button
 * disabled and a background chosen by whether it is a send. Binding of file rows is delegated to
 * an AppTransferAdapter built over the same progressDatas list, so both adapters index the same
 * positions. The payload "updateProgress" refreshes only task type, progress and speed. A tap
 * resolves the position at click time and starts the detail activity with the group id and type.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.presenter.AppTransferPresenter;
import com.zenrivio.apptrans.view.transfer.AppTransferDetailActivity;
import com.zenrivio.apptrans.widget.TaskStatusButton;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;

import java.util.List;

/**
 * The transfer timeline of one device: time titles, then the sent (tinted) and received files,
 * whose rows AppTransferAdapter draws. A tap opens the row's group in AppTransferDetailActivity,
 * where its files are cancelled or retried.
 */
public class TransportRecyleviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView recyclerView;
    private final Context context;
    /**
     * Shared with rows: positions of this adapter are passed straight to AppTransferAdapter, so
     * both must see the same list.
     */
    private final List<ProgressData> progressDatas;
    private final AppTransferAdapter rows;

    public TransportRecyleviewAdapter(RecyclerView recyclerView, AppTransferPresenter presenter, Context context, List<ProgressData> progressDatas, String platformCode) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.progressDatas = progressDatas;
        rows = new AppTransferAdapter(context, null, progressDatas, null);
    }

    @Override
    public int getItemViewType(int position) {
        // Each ProgressDataType value is its own view type, so send rows are recycled only into
        // send rows.
        return progressDatas.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean title = viewType == ProgressDataType.title.ordinal();
        View view = LayoutInflater.from(context).inflate(title ? R.layout.adapter_transfer_title : R.layout.adapter_phone_transfer, parent, false);
        if (!title) {
            ((TaskStatusButton) view.findViewById(R.id.cancel_or_repeat)).setEnableCancel(false);
            // The background is set only at creation, never on bind; this holds because each type
            // has its own holders.
            view.setBackgroundColor(viewType == ProgressDataType.send.ordinal() ? 0xFFEAF1FF : 0xFFFFFFFF);
        }
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // Reads the adapter position when tapped; open drops NO_POSITION, which occurs while the
        // row is pending removal or a layout update.
        view.setOnClickListener(v -> open(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any payload list without "updateProgress", the empty one included, gets a full bind.
        if (!payloads.contains("updateProgress")) {
            onBindViewHolder(holder, position);
            return;
        }
        rows.showTaskType(position, holder.itemView);
        rows.showProgress(position, holder.itemView);
        rows.showSpeed(position, holder.itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ProgressDataType.title.ordinal()) {
            ((TextView) holder.itemView).setText(progressDatas.get(position).getTime());
        } else {
            // AppTransferAdapter.getView fills the existing row view in place, with the recycler
            // view passed as parent.
            rows.getView(position, holder.itemView, recyclerView);
        }
    }

    @Override
    public int getItemCount() {
        return progressDatas.size();
    }

    private void open(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ProgressData progressData = progressDatas.get(position);
        Intent intent = new Intent(context, AppTransferDetailActivity.class);
        intent.putExtra("groupId", progressData.getGroupId());
        // The type is passed as the enum constant's name string, not its ordinal.
        intent.putExtra("taskCategory", progressData.getType().name());
        context.startActivity(intent);
    }
}
