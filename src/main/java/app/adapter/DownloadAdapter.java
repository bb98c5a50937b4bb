package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Option;

import ir.talisa.sr.android.R;

import java.util.List;

/**
 * Lists Option entries as cards; a tap opens the download's url.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    Context context;
    List<Option> downloads;

    public DownloadAdapter(Context context, List<Option> downloads) {
        this.context = context;

        this.downloads = downloads;
    }


    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        final Option currentOption = downloads.get(position);

        holder.productNameText.setText(currentOption.name);
        holder.downloadNameText.setText(currentOption.downloadName);
        holder.downloadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the download link in the default browser
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                // The placeholder https intent is resolved only to find the activity that handles
                // web links. Its package and class are then set as the explicit component of the
                // real intent, so the link opens there directly.
                // With no browser at all nothing resolves and the tap does nothing. With several and
                // no default, the system's chooser ("android") resolves; it can't be started by name,
                // so the link goes to startActivity as it is and the chooser opens.
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo == null)
                    return;

                // url is parsed as the target URI at tap time, not at bind time.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentOption.url));
                if (!resolveInfo.activityInfo.packageName.equals("android"))
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.downloads_row, parent, false));
    }


    public class DownloadViewHolder extends RecyclerView.ViewHolder {

        TextView productNameText, downloadNameText;
        CardView downloadCard;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            downloadCard = (CardView) itemView.findViewById(R.id.download_card);
            downloadNameText = (TextView) itemView.findViewById(R.id.download_name_tv);
            productNameText = (TextView) itemView.findViewById(R.id.product_name_tv);
        }
    }

}
