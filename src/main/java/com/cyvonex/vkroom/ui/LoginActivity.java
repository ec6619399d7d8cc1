package com.cyvonex.vkroom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.base.BaseActivity;
import com.cyvonex.vkroom.helper.SystemUtils;
import com.cyvonex.vkroom.ui.fragment.JoinClassFragment;
import com.cyvonex.vkroom.ui.fragment.LoginFrament;
import com.cyvonex.vkroom.ui.view.CountDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a two-tab pager for login/registration and for joining a class, opening on the join tab.
 * Tab titles and fragments are kept in parallel lists indexed by position, and the adapter reads
 * both. This lets changeToRegistered and changeToLogin rename the first tab by editing the list
 * and notifying the adapter. loginSucc hands off to the home page and closes this screen.
 */
public class LoginActivity extends BaseActivity {

    private CountDownView countDownView;

    private TabLayout mTabLayout;
    private ViewPager mViewPage;
    /**
     * Kept in step with fragments: entry i is the title of tab i.
     */
    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {

        //倒计时
        countDownView = (CountDownView) findViewById(R.id.countDownView);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        titles.add("  登录/注册  ");
        titles.add("  加入课程  ");

        fragments.add(new LoginFrament());
        fragments.add(new JoinClassFragment());

        initTab();
        bindViewPager();
    }

    private void initTab() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }


    private void bindViewPager() {
        mViewPage = (ViewPager) findViewById(R.id.vp_layout);
        mViewPage.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Must run after the adapter is set, so the tabs take their count and titles from it.
        mTabLayout.setupWithViewPager(mViewPage);
        // Index 1 is the join-class tab, the second one added in initView.
        mViewPage.setCurrentItem(1);
    }

    /**
     * 登陆成功,跳转到主页面
     *
     * @param isFirstRegister 是否第一注册登录
     */
    public void loginSucc(boolean isFirstRegister) {
        Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
        // Passed on under the "is_first_register" key for the home page to read.
        intent.putExtra("is_first_register", isFirstRegister);
        startActivity(intent);
        // Finishing keeps the login screen off the back stack after a successful login.
        finish();
    }

    public void showCountDown(final long startTime, String teacherName) {
        countDownView.show(startTime, teacherName);
        SystemUtils.hideInput(this);
    }

    public void changeToRegistered() {
        if (titles != null) {
            // Does nothing until bindViewPager has set the adapter; after that it retitles tab 0
            // and switches to it.
            if (mViewPage != null && mViewPage.getAdapter() != null && titles.size() > 0) {
                titles.set(0, getString(R.string.registered));
                // Notifying the adapter makes the linked TabLayout read getPageTitle again, which
                // shows the new title.
                mViewPage.getAdapter().notifyDataSetChanged();
                mViewPage.setCurrentItem(0);
            }
        }


    }

    public void changeToLogin() {

        if (titles != null) {
            if (mViewPage != null && mViewPage.getAdapter() != null && titles.size() > 0) {
                titles.set(0, getString(R.string.login));
                mViewPage.getAdapter().notifyDataSetChanged();
                mViewPage.setCurrentItem(0);
            }
        }

    }
}
