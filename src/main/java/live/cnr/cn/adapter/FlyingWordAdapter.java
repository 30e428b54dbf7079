/*
 * Binds a list of FlyingWord entries to RecyclerView rows, each row showing a sender line and an
 * HTML-rendered message. The caller hands over a whole list through setData, which triggers a full
 * redraw. onBindViewHolder then strips markup from the sender, shortens long names through
 * fileterName and prefixes them with a fixed label.
 */
package live.cnr.cn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import live.cnr.cn.R;
import live.cnr.cn.entity.FlyingWord;

public class FlyingWordAdapter extends RecyclerView.Adapter<FlyingWordAdapter.MyViewHolder> {

    private Context mContext;

    private List<FlyingWord> mList = new LinkedList<>();

    public FlyingWordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list reference, so after changing that list the caller must call setData
     * again for the rows to refresh.
     */
    public void setData(List<FlyingWord> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_flying_word, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FlyingWord flyingWord = mList.get(position);
        // A null entry leaves the recycled holder's previous text in place.
        if (flyingWord != null) {
            String name = fileterName(Html.fromHtml(flyingWord.getSender()).toString());
            String msg = flyingWord.getMsg();
            holder.senderTv.setText("网友  " + name);
            holder.msgTv.setText(Html.fromHtml(msg));
        }
    }

    /**
     * Names longer than 10 characters become their first 7 plus "...". For example, a 12-character
     * name yields 7 characters and the dots, while a 10-character name is returned whole.
     */
    private String fileterName(String name) {
        if (name.length() > 10) {
            return name.substring(0, 7) + "...";
        } else
            return name;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView senderTv;
        TextView msgTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            senderTv = (TextView) itemView.findViewById(R.id.sender_tv);
            msgTv = (TextView) itemView.findViewById(R.id.msg_tv);
        }
    }
}
