/*
 * Shows rows of a name and a value from one of two lists, chosen by a type string: "money" selects
 * the UserMoneyModel list and any other value selects the UserSocialModel list. getItemCount and
 * onBindViewHolder make the same choice, so positions stay within the chosen list and only that
 * list has to be non-null.
 */
package com.cyrofen.ruifu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.model.UserMoneyModel;
import com.cyrofen.ruifu.model.UserSocialModel;

import java.util.List;

public class MoneyOrSocialListAdapter extends RecyclerView.Adapter<MoneyOrSocialListAdapter.MyViewHolder> {
    private Context mContext;
    private List<UserMoneyModel> mUserMoneyModels;
    private List<UserSocialModel> mUserSocialModels;
    /**
     * Compared with equals, so it must be non-null; the match is case-sensitive, and "Money"
     * selects the social list.
     */
    private String mType;

    public MoneyOrSocialListAdapter(Context context, List<UserMoneyModel> userMoneyModels, List<UserSocialModel> userSocialModels, String type) {
        mType = type;
        mContext = context;
        mUserMoneyModels = userMoneyModels;
        mUserSocialModels = userSocialModels;
    }

    @Override
    public MoneyOrSocialListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; RecyclerView attaches the row itself.
        View v = View.inflate(mContext, R.layout.item_common_user, null);
        return new MoneyOrSocialListAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Uses the same test as getItemCount; for example, type "social" with 4 social items binds
        // positions 0 to 3 from mUserSocialModels.
        if (mType.equals("money")) {
            holder.tvCommonName.setText(mUserMoneyModels.get(position).getItemName());
            holder.tvCommonState.setText(mUserMoneyModels.get(position).getItemData());
        } else {
            holder.tvCommonName.setText(mUserSocialModels.get(position).getItemName());
            holder.tvCommonState.setText(mUserSocialModels.get(position).getItemData());
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (mType.equals("money")) {
            size = mUserMoneyModels.size();
        } else {
            size = mUserSocialModels.size();
        }
        return size;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_common_name)
        TextView tvCommonName;
        @Bind(R.id.tv_common_state)
        TextView tvCommonState;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills both @Bind fields from the row view; each id must exist in item_common_user.
            ButterKnife.bind(this, itemView);
        }

    }

    MoneyOrSocialListAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);

        void OnItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(MoneyOrSocialListAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
