/*
 * Specialises the shared location screen as a picker. It adds a confirm action, hides navigation,
 * and reports the map camera's centre rather than any tapped point.
 */
package com.ixrirel.judicialcontacts.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.ixrirel.judicialcontacts.R;

import app.common.CoordinateConverter;

/**
 * 选择位置：地图从目标坐标（或按目标地址解析的位置）开始，选中的是地图中心。"确定"返回
 * "address" 和 "coordinate"，坐标换回保存用的坐标系（与传入的 targetLatLng 相同）。
 */
public class SelectLocationActivity extends CommonLocationActivity {

    @Override
    void initView() {
        super.initView();
        titleView.setText("选择位置");
        rightText.setText("确定");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this::onConfirmClick);
        findViewById(R.id.navigationBtn).setVisibility(View.GONE);
    }

    @Override
    public void onMapReady(HuaweiMap map) {
        // 没有目标坐标也没有地址时不解析，地图停在默认位置
        if (location == null && TextUtils.isEmpty(address)) {
            // The map is still stored so onConfirmClick can read its camera.
            this.huaweiMap = map;
        } else {
            super.onMapReady(map);
        }
    }

    void onConfirmClick(View view) {
        Intent data = new Intent().putExtra("address", addressView.getText().toString());
        // If confirm is tapped before the map is ready, the result carries the address only and no
        // coordinate extra.
        LatLng center = huaweiMap == null ? null : huaweiMap.getCameraPosition().target;
        if (center != null) {
            double[] latLng = CoordinateConverter.reverse(center.latitude, center.longitude);
            data.putExtra("coordinate", new LatLng(latLng[0], latLng[1]));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
