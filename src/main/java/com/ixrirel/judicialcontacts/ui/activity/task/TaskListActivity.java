/*
 * Screen listing the user's tasks, each with a description and an action button. The
 * TaskListActivity_ subclass binds the views and runs initViews during onCreate. onResume then
 * calls loadTasks on every resume: it posts a form request and, on success, swaps the fetched
 * TaskInfo list into taskList and refreshes TaskAdapter. A failed status or a request error shows
 * a toast and closes the screen. Tapping a row's button opens the screen matched to that task's
 * ID.
 */
package com.ixrirel.judicialcontacts.ui.activity.task;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.AppGlobal;
import com.ixrirel.judicialcontacts.pojo.TaskInfo;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;
import com.ixrirel.judicialcontacts.ui.activity.ZmxyActivity_;
import com.ixrirel.judicialcontacts.ui.activity.base.BaseActivity;
import com.ixrirel.judicialcontacts.ui.activity.contacts.PublicContacterAddActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.PersonalAuthEditActivity_;
import com.ixrirel.judicialcontacts.ui.activity.personal.TuiguangActivity_;

import java.util.ArrayList;
import java.util.List;

import app.common.AppUtils;
import app.common.ViewHolder;

public class TaskListActivity extends BaseActivity {

	/**
	 * Adapter that reads the outer taskList field on every call, so a list replaced in loadTasks
	 * shows after notifyDataSetChanged. One adapter instance is the click listener for every row's
	 * button.
	 */
	class TaskAdapter extends BaseAdapter implements View.OnClickListener {

		public int getCount() {
			return taskList.size();
		}

		public Object getItem(int position) {
			return taskList.get(position);
		}

		public long getItemId(int position) {
			// The task's ID doubles as the row id.
			return taskList.get(position).ID;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TaskInfo item = taskList.get(position);

			if (convertView == null) {
				convertView = View.inflate(TaskListActivity.this, R.layout.item_task_list, null);
			}

			TextView detilView = ViewHolder.get(convertView, R.id.detil);
			TextView buttonView = ViewHolder.get(convertView, R.id.button1);
			detilView.setText(item.Make);
			// The tag is reset on every bind, so a recycled row's button always carries its
			// current TaskInfo when onClick reads it back.
			buttonView.setOnClickListener(this);

			// Stat 0 marks an unfinished task and enables the button; any other value disables it
			// and shows the done label.
			if (item.Stat == 0) {
				buttonView.setEnabled(true);
				buttonView.setText("去完成");
			} else {
				buttonView.setEnabled(false);
				buttonView.setText("已完成");
			}

			// only these tasks have a screen to open
			if (item.ID == 1001 || item.ID == 1003 || item.ID == 1005 || item.ID == 1006) {
				buttonView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
				buttonView.setVisibility(View.INVISIBLE);
			}

			buttonView.setTag(item);
			return convertView;
		}

		public void onClick(View v) {
			TaskInfo item = (TaskInfo) v.getTag();

			if (item.ID == 1001) {
				startActivity(new Intent(TaskListActivity.this, PublicContacterAddActivity_.class));
			} else if (item.ID == 1003) {
				// With Attestation 0 the user goes to ZmxyActivity_ first, with a target extra
				// naming PersonalAuthEditActivity; otherwise straight to the edit screen.
				if (AppGlobal.mUser.Attestation == 0) {
					Intent intent = new Intent(TaskListActivity.this, ZmxyActivity_.class);
					intent.putExtra("target", "PersonalAuthEditActivity");
					startActivity(intent);
				} else {
					startActivity(new Intent(TaskListActivity.this, PersonalAuthEditActivity_.class));
				}
			} else if (item.ID == 1005) {
				startActivity(new Intent(TaskListActivity.this, TuiguangActivity_.class));
			} else if (item.ID == 1006) {
				startActivity(new Intent(TaskListActivity.this, TuiguangActivity_.class));
			}
		}
	}

	View backView;
	TextView titleView;
	ListView listView;

	List<TaskInfo> taskList;
	TaskAdapter adapter;

	private void loadTasks() {
		// The request is built for the Finance/Get.ashx endpoint with no parameters set here.
		AppRequest request = new AppRequest.Build(this, "Finance/Get.ashx").create();

		new HttpFormFuture.Builder(this).setData(request).setListener(new AgnettyFutureListener() {

			public void onComplete(AgnettyResult result) {
				dismissLoading();

				AppResponse response = (AppResponse) result.getAttach();
				// Status 0 counts as success; any other status shows the server's Message and
				// closes the screen.
				if (response.Status == 0) {
					taskList = response.resultsToList(TaskInfo.class);
					adapter.notifyDataSetChanged();
				} else {
					AppUtils.showToast(TaskListActivity.this, response.Message);
					finish();
				}
			}

			public void onException(AgnettyResult result) {
				dismissLoading();

				AppUtils.showToast(TaskListActivity.this, R.string.load_fail);
				finish();
			}

			public void onStart(AgnettyResult result) {
				showLoading();
			}
		}).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes task states after the user returns from a screen
		// opened by a row button.
		loadTasks();
	}

	void initViews() {
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText("积分规则");

		// Starts empty, so the list shows zero rows until the first load returns. The adapter must
		// exist before the loadTasks callback calls notifyDataSetChanged.
		taskList = new ArrayList<TaskInfo>();
		adapter = new TaskAdapter();
		listView.setAdapter(adapter);
	}
}
