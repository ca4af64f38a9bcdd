/*
 * Holds the current user's account fields, saves them as JSON and refreshes their status from the
 * server. The first time it runs, loadUserRole gives the global user a default role, then asks
 * User/UserStat.ashx for the status. When that reply's status differs from the stored one, the new
 * value is written and saved. mRole is transient, so it is never saved.
 */
package com.ixrirel.judicialcontacts.pojo;

import android.content.Context;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;

import java.util.List;

import app.common.GsonUtils;
import app.common.PreferenceUtil;

/**************************************************************
 * 用户的实体类
 **************************************************************/
public class User {
    public int WUid; // 审核意见
    public int Wid; // 公司ID
    public int Stat; // 状态：0待审核1审核通过2审核拒绝3非会员|游客4用户已被注销(除了历史查询和缴纳保证金,其他功能操作不了 个人中心缴纳保证金申请会员处提示"您的用户已被注销")
    public int Attestation; // 认证标识：0未认证1已认证
    public String FullName; // 登录姓名
    public String Mobile; // 手机号
    public String SignKey; // 标识符
    public String LawyerName; // 律所
    public int YPrice1; // 余额(元)
    public transient UserRole mRole; // 用户角色，不参与序列化

    // 加载用户的权限
    public void loadUserRole(final Context context) {
        // Returns when this instance already has a role, which also skips the status query.
        if (mRole != null) {
            return;
        }
        UserRole role = new UserRole();
        // The default list holds only 0, already sorted as checkRole's binary search needs.
        role.roleIds = new int[]{0};
        // Writes to the global user rather than this instance, so AppGlobal.mUser must be set
        // before this call.
        AppGlobal.mUser.mRole = role;
        // 加载用户的状态
        loadUserStat(context);
    }

    // 查询用户的状态
    private void loadUserStat(final Context context) {
        AppRequest request = new AppRequest.Build(context, "User/UserStat.ashx")
                .create();
        new HttpFormFuture.Builder(context).setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        // Status 0 counts as success; the first AuthInfo then supplies Stat, so
                        // the result list must not be empty.
                        if (response.Status == 0) {
                            List<AuthInfo> list = response.resultsToList(AuthInfo.class);
                            int stat = list.get(0).Stat;
                            // Saves only when the status really changed, avoiding a needless
                            // write.
                            if (stat != AppGlobal.mUser.Stat) {
                                AppGlobal.mUser.Stat = stat;
                                AppGlobal.mUser.save(context);
                            }
                        }
                    }
                }).execute();
    }

    // 游客身份
    public final boolean isGuestUser() {
        // Guest status depends only on Wid being 999, not on Stat.
        return Wid == 999;
    }

    // 保存当前用户信息
    public void save(Context context) {
        String json = GsonUtils.toJson(this);
        // The brackets store the user as a one-element JSON array, e.g. [{"WUid":0,...}].
        PreferenceUtil.saveUser(context, "[" + json + "]");
    }
}
