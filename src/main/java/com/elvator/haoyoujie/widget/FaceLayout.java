/*
 * Inflates the face panel layout and shows the faces as pages of grids in a ViewFlow with a circle
 * indicator. There are two sets: image faces at 28 per page and text faces at 16 per page. The
 * radio group swaps between them by rebuilding expressionList and the pages. A tapped cell's page
 * and position are turned back into an index in expressionList, and that face's token is appended
 * to the EditText given through setEt_content. onClick uses that field with no null check, so it
 * must be set before any face is tapped. Touching that EditText hides this panel and the optional
 * otherHideView.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elvator.haoyoujie.adapter.ExpressSetAdapter;
import com.elvator.haoyoujie.adapter.ExpressionAdapter;
import com.elvator.haoyoujie.bean.Section;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 自定义的表情输入界面
 */
public class FaceLayout extends LinearLayout implements ViewFlow.ViewSwitchListener,
		ExpressSetAdapter.GridViewListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * The face set now on show, one map per face, read through its "drawableId" key. It is
	 * replaced on each tab change, and onClick indexes into it.
	 */
	private List<Map<String, Object>> expressionList;
	private CircleFlowIndicator indicator;
	private ViewFlow vf;
	/**
	 * Page now shown, kept up to date by onSwitched and used by onClick to turn a cell position
	 * into a list index.
	 */
	private int curPage = 0;
	RadioButton expBtn;
	RadioButton textBtn;
	private RadioGroup expressChoose;
	private RelativeLayout expressSetArea;
	InputMethodManager imm;
	/**
	 * The highlighted tab background; expressDraw is the normal one. onCheckedChanged swaps them
	 * between the two radio buttons.
	 */
	BitmapDrawable expOverDraw;
	BitmapDrawable expressDraw;
	// 需要编辑的输入框，一般有文字输入框和评论输入框
	EditText et_content;
	private View otherHideView;

	/**
	 * Both constructors inflate R.layout.face first, so the findViewById calls in initialComponent
	 * can find their views.
	 */
	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.face, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		initialComponent(context);
	}

	public FaceLayout(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.face, null);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		initialComponent(context);
	}

	public EditText getEt_content() {
		return et_content;
	}

	/**
	 * Binds the target field and attaches the touch listener to it. Setting a new EditText later
	 * leaves the old one's listener in place.
	 */
	public void setEt_content(EditText et_content) {
		this.et_content = et_content;
		addETListener();
	}

	private void addETListener() {
		et_content.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-down in the text field, an open panel closes and the soft keyboard is
				// toggled through imm, so the keyboard takes the panel's place.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int visible = getVisibility();

					if (visible == View.VISIBLE) {
						setVisibility(View.GONE);

						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}

					if (otherHideView != null && otherHideView.getVisibility() == View.VISIBLE)
						otherHideView.setVisibility(View.GONE);

				}

				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}

		});
	}

	public View getOtherHideView() {
		return otherHideView;
	}

	/**
	 * 其它需要隐藏View
	 */
	public void setOtherHideView(View otherHideView) {
		this.otherHideView = otherHideView;
	}

	private void initialComponent(Context context) {

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		expressSetArea = (RelativeLayout) findViewById(R.id.expression_area);
		expBtn = (RadioButton) findViewById(R.id.express_default);
		textBtn = (RadioButton) findViewById(R.id.express_writing);

		Bitmap expOver = FileUtils.getResBitmap(getContext(),
				R.drawable.chat_express_over);
		expOverDraw = new BitmapDrawable(expOver);
		expBtn.setBackgroundDrawable(expOverDraw);
		expressChoose = (RadioGroup) findViewById(R.id.express_choose);
		expressChoose.setOnCheckedChangeListener(this);
		Bitmap express = FileUtils.getResBitmap(getContext(),
				R.drawable.chat_express);
		expressDraw = new BitmapDrawable(express);
		textBtn.setBackgroundDrawable(expressDraw);
		vf = (ViewFlow) findViewById(R.id.viewflow);
		indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

		vf.setOnViewSwitchListener(this);
		// expressionList must be filled before initExpressions, because the page count comes from
		// its size.
		expressionList = TextUtil.buildExpressionsList(getContext());
		initExpressions(FACE_TYPE.DEFAULT_FACE);
	}

	/**
	 * 加载表情信息
	 */
	private void initExpressions(FACE_TYPE type) {
		// The page count is a ceiling division. For example, 60 image faces give 60 / 28 = 2 with
		// remainder 4, so 3 pages. Exactly 32 text faces give 32 / 16 = 2 pages. An empty list
		// gives 0 pages.
		int pageNum = 0;
		if (type == FACE_TYPE.DEFAULT_FACE) {
			if (expressionList.size() % 28 == 0)
				pageNum = expressionList.size() / 28;
			else
				pageNum = (expressionList.size() / 28) + 1;
		} else {
			if (expressionList.size() % 16 == 0)
				pageNum = expressionList.size() / 16;
			else
				pageNum = (expressionList.size() / 16) + 1;
		}

		List<Section> list = new ArrayList<Section>();
		Log.e("Size:" + expressionList.size() + ",pageNum:" + pageNum);

		// Each Section carries its page index, and each ExpressionAdapter gets the whole list plus
		// that index.
		for (int i = 0; i < pageNum; i++) {
			Section s = new Section();
			s.index = i;
			s.adapter = new ExpressionAdapter(getContext(), expressionList, i,
					type);
			list.add(s);
		}
		ExpressSetAdapter setAdapter = new ExpressSetAdapter(getContext(),
				list, type);
		setAdapter.setListener(this);
		// The new adapter starts again at page 0.
		vf.setAdapter(setAdapter, 0);
		vf.setFlowIndicator(indicator);
	}

	/**
	 * Picks the page size, both here and in onClick, and the form of the inserted token.
	 */
	public static enum FACE_TYPE {
		DEFAULT_FACE, TEXT_FACE;
	}

	@Override
	public void onSwitched(View view, int position) {
		curPage = position;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A tab change swaps the backgrounds, reloads the matching face list and rebuilds every
		// page.
		switch (checkedId) {
		case R.id.express_default:
			// 表情
			expBtn.setBackgroundDrawable(expOverDraw);
			textBtn.setBackgroundDrawable(expressDraw);
			expressionList = TextUtil.buildExpressionsList(getContext());
			initExpressions(FACE_TYPE.DEFAULT_FACE);
			break;
		case R.id.express_writing:
			// 文字表情
			expBtn.setBackgroundDrawable(expressDraw);
			textBtn.setBackgroundDrawable(expOverDraw);
			expressionList = TextUtil.buildTextFaceList();
			initExpressions(FACE_TYPE.TEXT_FACE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(FACE_TYPE type, View v, int position) {
		// The absolute index is page times cells per page plus the position: 7 × 4 = 28 for image
		// faces, 4 × 4 = 16 for text faces. For example, page 2, cell 5 of the image faces gives 2
		// × 28 + 5 = 61.
		int index = 0;
		if (type == FACE_TYPE.DEFAULT_FACE)
			index = curPage * 7 * 4 + position;
		else
			index = curPage * 4 * 4 + position;
		// Indexes past the end of the list are ignored, as are cells on the last page beyond the
		// final face.
		if (index >= 0 && index < expressionList.size()) {
			String drawableId = (String) expressionList.get(index).get(
					"drawableId");
			String expressionStr = "";
			if (type == FACE_TYPE.DEFAULT_FACE) {
				expressionStr = TextUtil.drawableIdToFaceName.get(drawableId);
				// Image faces are inserted as "/" plus the face name. That is the form
				// IconTextView.EMOTION_PATTERN looks for when it draws faces.
				expressionStr = "/" + expressionStr;
			} else {
				// Text faces are looked up by the same absolute index in TextUtil.textFace.
				expressionStr = TextUtil.textFace.get(index);
			}
			// The token always goes at the end of the text, not at the cursor, and the cursor is
			// then moved to the end.
			et_content.setText(et_content.getText().toString()
					+ expressionStr);
			et_content.setSelection(et_content.length());
		}
	}

	@Override
	public void onClick(View v) {

	}

}
