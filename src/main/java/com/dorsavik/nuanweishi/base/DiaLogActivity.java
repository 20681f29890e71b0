/*
 * Shows a blocking message screen whose text comes from the "content" extra. The only way out is
 * the confirm button, which calls UserInfoUtils.outlog and restarts at LoginActivity in a cleared
 * task.
 */
package com.dorsavik.nuanweishi.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * 强制下线提示（账号在其他设备登录、登录过期），对话框样式，不可取消。
 * 内容通过"content"传入，点击确定后退出登录并跳转到登录页
 */
public class DiaLogActivity extends AppCompatActivity {
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_content);
        // Together with the empty onBackPressed, this keeps the screen open until the button is
        // tapped.
        setFinishOnTouchOutside(false);
        contentTextView = findViewById(R.id.tv_dialog_activity_content);
        contentTextView.setText(getIntent().getStringExtra("content"));
        findViewById(R.id.tv_dialog_activity_sure).setOnClickListener(v -> {
            UserInfoUtils.outlog(DiaLogActivity.this, null, null);
            Intent intent = new Intent(DiaLogActivity.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK discards every activity of the existing task, so pressing
            // back on the login page cannot return to a logged-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    /**
     * 已显示时再次收到提示，只更新内容
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        contentTextView.setText(intent.getStringExtra("content"));
    }

    /**
     * 不可取消
     */
    @Override
    public void onBackPressed() {
    }
}
