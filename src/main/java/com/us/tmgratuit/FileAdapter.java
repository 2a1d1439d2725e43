/*
 * Shows a list of file names in a RecyclerView, one row per name, with an icon chosen from the
 * file extension. Every row view gets the same click listener, so the listener receives only the
 * row view and must work out for itself which entry was tapped.
 */
package com.us.tmgratuit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MusicHolder> {

    /**
     * Held by reference and read on every bind, so changes to the list only show after the adapter
     * is notified.
     */
    List<String> fileNames;
    View.OnClickListener listener;

    public FileAdapter(List<String> fileNames, View.OnClickListener listener ) {
        this.fileNames = fileNames;
        this.listener = listener;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row_item, parent, false);
        v.setOnClickListener(listener);
        return new MusicHolder(v);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {

        String fileName = fileNames.get(position);
        holder.title.setText(fileName);
        // Matching is case sensitive, so song.MP3 gets the generic file icon; .docx is checked
        // separately because it does not end in .doc.
        if (fileName.endsWith(".mp3"))
            holder.icon.setImageResource(R.drawable.first);
        else if (fileName.endsWith(".pdf"))
            holder.icon.setImageResource(R.drawable.ic_pdf);
        else if (fileName.endsWith(".doc") || fileName.endsWith(".docx"))
            holder.icon.setImageResource(R.drawable.ic_doc);
        else
            holder.icon.setImageResource(R.drawable.ic_file);
    }

    @Override
    public int getItemCount() {

        return fileNames.size();
    }

    public static class MusicHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;

        public MusicHolder(View v) {
            super(v);

            title = v.findViewById(R.id.textViewTitle);
            icon = v.findViewById(R.id.imageViewIcon);
        }
    }
}
