/*
 * Shows a paged, pull-to-refresh list of the current user's visitors and lets rows be opened or
 * deleted. GetVistorsTask fetches ten entries at offset start: an offset of "0" replaces the list
 * and binds a new VistorsAdapter, and any other offset appends. Item clicks open UserAct, or
 * toggle the row's checkbox while isDel is set. Long clicks and EditOrDel both pass names and
 * indices to DelDialog, which runs DelVistorsTask and removes the rows once the server answers
 * errcode "0". The footer loads the next page and stays attached only while the loaded count
 * differs from the server's total.
 */
package com.elvator.haoyoujie.content;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.VistorsAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.Vistor;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.StringUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 访客
 * 
 */
public class TVisitors extends SuperView {
    /**
     * listview
     */
    PullToRefreshListView pull_list_vistors;
    /**
     * Inner list of the pull-to-refresh widget; the adapter, the footer and the click listeners
     * attach here.
     */
    ListView list_vistors;
    /**
     * adapter
     */
    VistorsAdapter vad;
    /**
     * 访客数据
     */
    private ArrayList<Vistor> res_list_vistors;
    /**
     * 起始位置
     */
    private int start = 0;
    /**
     * Load-more footer, added or removed in GetVistorsTask.onPostExecute depending on totalnum.
     */
    View footbarView;
    Context mContext;
    AlertDialog.Builder ab;    
    /**
     * Progress dialog shown while a delete request runs and hidden in
     * DelVistorsTask.onPostExecute.
     */
    ProgressDialog pro_da;
    Button super_btn;
    /**
     * pro is the initial loading indicator and more is the spinner inside the footer;
     * onPostExecute hides both when a fetch finishes.
     */
    View pro,more;
    /**
     * 总数数量
     */
    int totalnum;
    /**
     * Edit mode: when true, item clicks toggle the row's checkbox instead of opening the user
     * page.
     */
    boolean isDel;

    public TVisitors(Context context,Button btn_right) {
        super(context, R.layout.t_visitors);
    }
    
    public TVisitors(Context context) {
        super(context, R.layout.t_visitors);
    }

    @Override
    protected void initialComponent(Context context) {
      mContext=context;
      pro=findViewById(R.id.load_progress);
      //组件
      pull_list_vistors=(PullToRefreshListView) findViewById(R.id.listView_vistors);
      list_vistors=pull_list_vistors.getRefreshableView();
      
      View v=LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
      pull_list_vistors.setEmptyView(v); 
      
      res_list_vistors=new ArrayList<Vistor>();
      footbarView=  LayoutInflater.from(context).inflate(R.layout.new_footer, null);
      more=footbarView.findViewById(R.id.refPb);
      
      pro_da= new ProgressDialog(mContext);
      pro_da.setMessage("请稍候……");
      addListener();
      // Loads the first page with offset 0, page size 10 and the current uid, passed to
      // GetVistorsTask as positional strings.
      new GetVistorsTask().execute(String.valueOf(start),"10",UserData.getInstance().uid);
    }
    
    protected void addListener(){
    	pull_list_vistors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					// Resetting start to 0 makes onPostExecute replace the list and adapter
					// instead of appending.
					start=0;
					new GetVistorsTask().execute(String.valueOf(start),"10",UserData.getInstance().uid);
				} else {
					NetUtil.net_show(mContext);
					// Ends the refresh animation when there is no network, since no task will do
					// it.
					pull_list_vistors.onRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
    	footbarView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				more.setVisibility(View.VISIBLE);
				// The next page starts after the rows already loaded; for example, 10 loaded rows
				// give offset 10.
				start=vad.getCount();
				new GetVistorsTask().execute(String.valueOf(start),"10",UserData.getInstance().uid);
			}
		});
    	
    	list_vistors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!isDel){
            		Intent it=new Intent(getContext(), UserAct.class);
            		// The click position is one ahead of the data index, so position-1 selects
            		// this row's visitor.
            		it.putExtra("uid", res_list_vistors.get(position-1).getUid());
            		mContext.startActivity(it);
            	}else{
            		VistorsAdapter.HomeViewHolder_vistor holedr=(VistorsAdapter.HomeViewHolder_vistor) view.getTag();
    					holedr.vistor_forward.toggle();
            	}
			}
		});
    	
    	list_vistors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder ab=new AlertDialog.Builder(mContext);
				ab.setTitle("示例小组");
				ab.setItems(new String[]{"删除","取消"}, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							ArrayList<String> names= new ArrayList<String>();
							ArrayList<Integer> pos=new ArrayList<Integer>();
							// Uses the same position-1 offset and builds one-element lists, so
							// DelDialog handles single and batch deletes alike.
							String name=((Vistor) vad.getList().get(position-1)).getName();		
							pos.add(position-1);
							names.add(name);
							DelDialog(names,pos);
						}
					}
				});
				ab.show();
				// Returning true consumes the long click so no item click follows.
				return true;
			}
		});
    }
    
    /**
     * Asks for confirmation, then shows pro_da and hands names and matching indices to
     * DelVistorsTask; pos must be in descending order so index removals do not shift later
     * entries.
     */
    protected void DelDialog(final ArrayList<String> names,final ArrayList<Integer> pos){
		// 添加选择列表
		ab=new  AlertDialog.Builder(mContext);
		ab.setTitle("提示");
		ab.setMessage("确认删除");
		ab.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pro_da.show();
				new DelVistorsTask().execute(names,pos);
			}
		});
		ab.setNegativeButton("取消", null);
		ab.show();
    }
    
    public void EditOrDel(boolean isDel){
    	// With no adapter or no rows there is nothing to edit, so the mode is left unchanged.
    	if(vad==null||vad.isEmpty()){
    		Toast.makeText(mContext, R.string.chat_no_msg, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	this.isDel=isDel;
    	// Leaving edit mode commits it: checked visitors are collected and offered for deletion.
    	if (!isDel) {
				ArrayList<String> Delvis = new ArrayList<String>();
				ArrayList<Integer> Delids=new ArrayList<Integer>();
				// Walking from the end keeps Delids descending; for example, checks at 2 and 5
				// give [5, 2], so removing index 5 first leaves index 2 valid.
				for (int i =res_list_vistors.size()-1; i >=0; i--) {
					Vistor  u = res_list_vistors.get(i);
					if (u.isIscheck()) {
						Delvis.add(u.getName());
						Delids.add(i);
					}
				}
				if (Delvis.size() > 0) {
					DelDialog(Delvis,Delids);
				}
    	}
    	// The adapter is told the new mode and redrawn.
    	vad.setDel(isDel);
    	vad.notifyDataSetChanged();
    	
    }
    
    class GetVistorsTask extends AsyncTask<String,Void, ArrayList<Vistor>>{

    	/**
    	 * Offset of this request, kept so onPostExecute can tell a refresh from an appended page.
    	 */
    	String startIndex;
    	/**
    	 * 阻塞方法,得到数据
    	 */
		@Override
		protected ArrayList<Vistor> doInBackground(String... params) {
			String res=WeiboContext.getInstance().Get_Vistors(params[0], params[1], params[2]);
			startIndex=params[0];
			//开始填充数据
			ArrayList<Vistor> list_res=new ArrayList<Vistor>();
			try {
				JSONObject obj=new JSONObject(res);
				JSONArray j_arr=obj.getJSONArray("data");
				// Server's total visitor count, compared with the adapter count to decide whether
				// the footer stays.
				totalnum=obj.optInt("count",0);
				int size=j_arr.length();
				for(int i=0;i<size;i++){
					Vistor v=new Vistor(j_arr.getJSONObject(i));
					list_res.add(v);
				}
				return list_res;
				
			} catch (Exception e) {
				e.printStackTrace();
				// Null tells onPostExecute that the request or the parse failed, which shows the
				// retry toast.
				list_res = null;
			}
			
			return list_res;
		}
		/**
		 * 主线程
		 */
		@Override
		protected void onPostExecute(ArrayList<Vistor> result) {
			more.setVisibility(View.GONE);
			pro.setVisibility(View.GONE);
			if(result==null){
				Toast.makeText(getContext(), R.string.retry_info, 1000).show();
				pull_list_vistors.onRefreshComplete();
			}else{
				result.size();
				pull_list_vistors.onRefreshComplete();
				
				// Offset "0" means refresh: the old data is replaced and a new adapter is bound.
				if(startIndex.equals("0")){
					//清空数据
					res_list_vistors.clear();
					res_list_vistors=result;
					//开始绑定listview
					vad=new VistorsAdapter(res_list_vistors, getContext(),list_vistors);
					Log.e("GetVistorsTask"+"vad:"+vad);
					// Writes checkbox changes back to the visitor so EditOrDel can later collect
					// the checked rows.
					vad.setVistorCallback(new TSysMess.SysMessCallback() {
						
						@Override
						public void onCheck(boolean isChecked, int pos) {
							res_list_vistors.get(pos).setIscheck(isChecked);
						}
					});
					list_vistors.setAdapter(vad);
					
					//判断是否移除 底部footbar
					if(totalnum==vad.getCount()){
						list_vistors.removeFooterView(footbarView);
					}else{
						list_vistors.removeFooterView(footbarView);
						list_vistors.addFooterView(footbarView);
					}
				}else{
					// Appends in place so the existing adapter sees the new rows after
					// notifyDataSetChanged.
					res_list_vistors.addAll(result);
					vad.notifyDataSetChanged();
					if(totalnum==vad.getCount()){
						list_vistors.removeFooterView(footbarView);
					}else{
						list_vistors.removeFooterView(footbarView);
						list_vistors.addFooterView(footbarView);
					}
				}
			}
		}
    	
    }
    class DelVistorsTask extends AsyncTask<ArrayList,Void,String>{

		private ArrayList<Integer> delpos;

		/**
    	 * 阻塞方法，返回结果
    	 */
		@Override
		protected String doInBackground(ArrayList... params) {
			 // Keeps the indices for onPostExecute; params[0] holds the names, joined into one
			 // request string by StringUtils.ArrToString.
			 delpos=params[1];
			String res=WeiboContext.getInstance().Del_Vistors(StringUtils.ArrToString(params[0]));
			return res;
		}
		
		/**
		 * 主线程执行
		 */
		@Override
		protected void onPostExecute(String result) {
			pro_da.hide();
			if(TextUtils.isEmpty(result)){
				Toast.makeText(mContext, R.string.retry_info, 1000).show();
			}else{
				try {
					JSONObject obj=new JSONObject(result);
					String errcode=obj.getString("errcode");
					String msg=obj.getString("msg");
					// Only errcode "0" removes rows locally; any other code shows the server's
					// msg.
					if(errcode.equals("0")){
						int size=delpos.size();
						//删除数据集
						for(int i=0;i<size;i++){
							// The int cast selects remove(int) by index rather than
							// remove(Object); this depends on the descending order the callers
							// supply.
							vad.getList().remove((int)delpos.get(i));
						}
						vad.notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, msg, 1000).show();
					}
				} catch (Exception e) {
					// Malformed JSON or missing keys are only logged, and the list stays as it
					// was.
					e.printStackTrace();
				}
				
			}
		}
    	
    }
}
