/*
 * Shows any list as vertical RecyclerView rows, each row being the element's toString(), so the
 * info classes here appear as indented JSON. Even rows get a gray background with white text, odd
 * rows white with black text. The adapter keeps the caller's list reference, so the rows reflect
 * what that list holds whenever they are bound.
 */
package cn.com.cyvonex.hyper.helper;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BridgeCommonAdapter extends RecyclerView.Adapter<BridgeCommonAdapter.SimpleHolder> {

    private List mData;

    public BridgeCommonAdapter(List data){
        mData = data ;
    }

    @NonNull
    @Override
    public SimpleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleHolder holder, int position) {
        // Both colors are set in each branch because holders are recycled: a holder first bound at
        // an odd position can be reused for an even one and would otherwise keep its old colors.
        // Position 0 is gray, position 1 is white.
        if(position % 2 == 0){
            holder.itemView.setBackgroundColor(Color.GRAY);
            holder.mContent.setTextColor(Color.WHITE);
        }else{
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.mContent.setTextColor(Color.BLACK);
        }
        // Elements of any type are accepted, since only toString() is used.
        holder.mContent.setText(mData.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SimpleHolder extends RecyclerView.ViewHolder{

        private TextView mContent;
        public SimpleHolder(@NonNull View itemView) {
            super(itemView);
            // The item_content layout must contain a TextView with id content, or mContent stays
            // null and binding fails.
            mContent = (TextView) itemView.findViewById(R.id.content);
        }

    }
}
