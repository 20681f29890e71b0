/*
 * Shows a result page with a blank title and a single text link that returns the user to the
 * income screen and closes this page.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.dorsavik.nuanweishi.R;

/**
 * 收入-提现申请
 *
 */
public class UserWithdrawalSuccessfulActivity extends HHSoftUIBaseActivity {
    private TextView toUserIncomeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText("");
        topViewManager().lineViewVisibility(View.GONE);
        View view = View.inflate(getPageContext(), R.layout.activity_user_withdrawal_successful, null);
        // Paints the inflated layout white before it is added to the container.
        view.setBackgroundColor(getResources().getColor(R.color.text_white));
        containerView().addView(view);
        toUserIncomeTextView = view.findViewById(R.id.tv_withdrawal_successful_to_user_income);
        toUserIncomeTextView.setOnClickListener(v -> {
            Intent toAvailableIncomeIntent = new Intent(getPageContext(),UserIncomeActivity.class);
            // CLEAR_TOP means that if an income screen is already in the back stack, the
            // activities above it are removed instead of a second copy being stacked. finish then
            // removes this page as well.
            toAvailableIncomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toAvailableIncomeIntent);
            finish();
        });

    }

}
