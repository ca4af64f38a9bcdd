package com.ixrirel.judicialcontacts.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import app.common.CoordinateConverter;

/**
 * 选择位置：地图从目标坐标（或按目标地址解析）开始，点击地图移动选点，"确定"返回
 * "address" 和 "coordinate"，坐标换回保存用的坐标系（与传入的 targetLatLng 相同）。
 */
public class SelectLocationActivity extends CommonLocationActivity {

    private Marker picked;

    @Override
    void initView() {
        super.initView();
        titleView.setText("选择位置");
        rightText.setText("确定");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void onMapReady(HuaweiMap map) {
        map.setOnMapClickListener(this::onMapClick);
        if (location == null && TextUtils.isEmpty(address)) {
            this.huaweiMap = map;
        } else {
            super.onMapReady(map);
        }
    }

    private void onMapClick(LatLng latLng) {
        huaweiMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        if (picked == null) {
            picked = huaweiMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            picked.setPosition(latLng);
        }
    }

    void onConfirmClick(View view) {
        Intent data = new Intent().putExtra("address", addressView.getText().toString());
        CameraPosition camera = huaweiMap == null ? null : huaweiMap.getCameraPosition();
        if (camera != null && camera.target != null) {
            double[] latLng = CoordinateConverter.reverse(camera.target.latitude, camera.target.longitude);
            data.putExtra("coordinate", new LatLng(latLng[0], latLng[1]));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
