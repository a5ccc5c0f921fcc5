/*
 * Shows one exam question as a pager page: a QuestionAdapter fills the option ListView, and
 * ExamState.blankCount decides which button and option-click handlers are bound. The two-argument
 * constructor reads the question from ExamState.questionList, its correct-answer bit mask, and a
 * selection flag array seeded from the stored user answer. The handlers build answerMask from
 * selectedOptions, where option i adds 2^i. They compare it with correctMask, set answerState to
 * "1" or "2" and persist the result through ExamCardDao. The next page is reached by posting
 * message 1 with arg1 = position + 1 to the activity's handler.
 */
package cn.com.brirerel.mooc.exam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.adapter.QuestionAdapter;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;

public class QuestionPageFragment extends Fragment {

	/**
	 * Reuses the activity's tag so this page's log lines are filtered together with the
	 * activity's.
	 */
	private static final String TAG = ExamActivity.TAG;

	/**
	 * Set only by the two-argument constructor. It supplies the handler used for paging and the
	 * string resources for toasts.
	 */
	private ExamActivity examActivity;

	/**
	 * Leaves question, selectedOptions and examActivity unset, so onCreateView cannot work on an
	 * instance built this way.
	 */
	public QuestionPageFragment() {

	}

	/**
	 * Lint is suppressed because the fragment takes constructor arguments instead of an arguments
	 * Bundle. A fragment that Android recreates through the no-arg constructor therefore comes
	 * back without this state.
	 */
	@SuppressLint("ValidFragment")
	public QuestionPageFragment(int position, ExamActivity examActivity) {
		super();
		// Indexes both ExamState.questionList and AnswerUtil.getOptionTexts, and is the base for
		// the next-page index position + 1.
		this.position = position;
		// 保存题目数据
		question = ExamState.questionList.get(position);
		// 保存题目的正确答案蒙版
		correctMask = AnswerUtil.getAnswerBits(question);
		// 选中状态列表
		// 根据Fragment的位置，获取题目，根据题目的选项个数创建状态列表
		String[] optionList = AnswerUtil.getOptionTexts(position);
		// 选中状态
		if (optionList.length == 1) {
			// 无选项时按两个选项创建状态列表
			selectedOptions = AnswerUtil.toBooleanArray(question.userAnswer, 3 - 1);
		} else {
			// List row 0 is not an option, so option rows 1..length-1 map to flags 0..length-2.
			// For example, five option texts give four flags. A single-entry list gets two flags,
			// matching rows 1 and 2.
			selectedOptions = AnswerUtil.toBooleanArray(question.userAnswer, optionList.length - 1);
		}

		this.examActivity = examActivity;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// ListView children do not exist until layout, so the recoloring is posted 100 ms later.
		// It runs only in modes 2 and 3, where a saved selection must show without a submit.
		super.onViewCreated(view, savedInstanceState);
		// 因为需要等待ListView绘制完成后才可以获取到ItemView，所以本方法调用非常重要。
		Runnable run = new Runnable() {
			@Override
			public void run() {

				// 已经选中的用为蓝色
				if (ExamState.blankCount == 2 || ExamState.blankCount == 3) {
					// Child i is row i, holding flag i-1. getChildAt counts visible children only,
					// so this depends on row 0 being on screen.
					for (int i = 1; i <= selectedOptions.length; i++) {
						if (selectedOptions[i - 1]) {
							// optionList.getChildAt(1) -> Item列表中的第1个
							optionList.getChildAt(i).findViewById(R.id.tv_option_icon).setBackgroundResource(R.drawable.tv_blue_oval);
						} else {
							optionList.getChildAt(i).findViewById(R.id.tv_option_icon).setBackgroundResource(R.drawable.answermodel_option);
						}
					}
				}
			}
		};
		view.postDelayed(run, 100);
	}

	/**
	 * 构建滑动页面中的答题页
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 通知，用于切换题目功能(切换题目结束后才能进行操作)
		if(examActivity!=null){
			// Called each time a page view is built. The null check covers instances made with the
			// no-arg constructor.
			examActivity.notifyPagerChanged();
		}

		// 记录该题的正确答案蒙版
		question.maxScore = correctMask;
		// 加载布局
		View viewContainer = inflater.inflate(R.layout.fragment_question_slide_page, null);
		// 获取答案组件ListView
		optionList = (ListView) viewContainer.findViewById(R.id.lv_options);
		optionList.setDividerHeight(0);
		QuestionAdapter adapter = new QuestionAdapter(position, examActivity);

		// First dispatch picks the button listener: modes 0, 1, 4 and 6 prefill and submit, mode 5
		// only submits, and modes 2 and 3 only page forward. Any other value binds no button
		// listener.
		if (ExamState.blankCount == 0 || ExamState.blankCount == 6 || ExamState.blankCount == 1 || ExamState.blankCount == 4) {
			// 加载已选答案
			bindSubmitWithPrefill(adapter);
		} else if (ExamState.blankCount == 5) {
			bindSubmitButton(adapter);
		} else if (ExamState.blankCount == 3 || ExamState.blankCount == 2) {
			// 模拟考试/正式考试,跳转到下一题。
			bindNextButton(adapter);
		}
		// 加载listview数据源到listview中
		optionList.setAdapter(adapter);

		// Second dispatch picks the option-row listener. Mode 5 thus gets both a submit button and
		// auto-submit clicks. Modes 1 and 4 get no row listener, so their options cannot be
		// clicked.
		if (ExamState.blankCount == 0 || ExamState.blankCount == 6 || ExamState.blankCount == 5) {
			// 点击选项后，自动提交。
			bindOptionClickAutoSubmit(adapter);
		} else if (ExamState.blankCount == 1 || ExamState.blankCount == 4) {
			// 背题模式,背题模式不需要处理事件.
			Logger.error(TAG, "背题模式,背题模式不需要处理事件.");
		} else if (ExamState.blankCount == 2 || ExamState.blankCount == 3) {
			// 模拟考试/正式考试，点击选项即保存答案。
			Logger.error(TAG, "模拟考试/正式考试");
			bindOptionClick(adapter);
		}
		return viewContainer;
	}

	/**
	 * 模拟考试/正式考试, 绑定[下一题]按钮的事件
	 */
	private void bindNextButton(QuestionAdapter adapter) {
		// The submit case does nothing here because in modes 2 and 3 every option click already
		// saves the answer.
		adapter.setListener(new QuestionAdapter.ButtonClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_mcq_submit:
					break;
				case R.id.btn_mcq_next:
					// 发送Handler消息，切换到第position+1页面
					Message msg = examActivity.handler.obtainMessage(1, position + 1, 0);
					examActivity.handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 200);
					break;
				}
			}
		});
	}

	/**
	 * 绑定[提交答案]按键的事件
	 */
	private void bindSubmitButton(QuestionAdapter adapter) {
		adapter.setListener(new QuestionAdapter.ButtonClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_mcq_submit:
					// answerMask is a field and is not cleared before this loop; it returns to 0
					// only on the fewer-than-two branch. Math.pow yields a double, and += narrows
					// it back to int. With flags 0 and 2 set, the mask is 1 + 4 = 5.
					int count = 0;// 统计用户选了多少个选项
					// 按钮点击事件，添加答案
					for (int i = 0; i < selectedOptions.length; i++) {
						if (selectedOptions[i]) {
							answerMask += Math.pow(2, i);
							count++;
							// 点击一次即取消状态
							selectedOptions[i] = false;
						}
					}

					// This submit demands at least two choices. The flags have already been
					// cleared in the loop, so the redraw shows nothing selected and the user must
					// pick again.
					if (count < 2) {
						answerMask = 0;
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), examActivity.getString(R.string.str_select_must_more_than_two));
						adapter.notifyDataSetChanged();
					} else {
						// On success the answer is stored and graded, and the activity's counters
						// change. The status is saved with the practice DAO method, and removing
						// the row listener locks the options.
						question.userAnswer = answerMask;// 添加答案
						// 判断用户是否答对
						if (answerMask == correctMask) {
							((ExamActivity) getActivity()).incrementRightCount();
							question.answerState = "1";
							recordStatus(question, "1");
						} else {
							((ExamActivity) getActivity()).incrementWrongCount();
							question.answerState = "2";
							recordStatus(question, "2");
						}
						// 通知Adapter数据有更新
						adapter.notifyDataSetChanged();
						// 选项不再监听点击
						optionList.setOnItemClickListener(null);
					}
					break;
				case R.id.btn_mcq_next:
					// 发送Handler消息，跳转到第postion+1页面
					Message msg2 = examActivity.handler.obtainMessage(1, position + 1, 0);
					examActivity.handler.sendMessageAtTime(msg2, SystemClock.uptimeMillis() + 200);
					break;
				}
			}
		});
	}

	/**
	 * 加载已选答案, 绑定[提交答案]按键的事件
	 */
	private void bindSubmitWithPrefill(QuestionAdapter adapter) {

		// A userAnswer of 0 means unanswered. A non-zero value is loaded into answerMask, and the
		// rows lose their listener so a finished question stays read-only.
		if (question.userAnswer != 0) {
			Logger.error(TAG, "question.userAnswer ##########" + question.userAnswer);
			// 修改当前的选择
			answerMask = question.userAnswer;
			// 通知ListView进行刷新状态
			adapter.notifyDataSetChanged();
			// 取消监听
			optionList.setOnItemClickListener(null);

		}

		// 给选项按钮添加监听
		adapter.setListener(new QuestionAdapter.ButtonClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_mcq_submit:
					// Same grading as bindSubmitButton: at least two flags are required and the
					// resulting mask is compared bitwise with correctMask.
					int count = 0;// 统计用户选了多少个选项
					// 按钮点击事件，添加答案
					for (int i = 0; i < selectedOptions.length; i++) {
						if (selectedOptions[i]) {
							answerMask += Math.pow(2, i);
							count++;
							// 点击一次即取消状态
							selectedOptions[i] = false;
						}
					}

					if (count < 2) {
						answerMask = 0;
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), examActivity.getString(R.string.str_select_must_more_than_two));
						adapter.notifyDataSetChanged();
					} else {
						question.userAnswer = answerMask;// 添加答案
						// 判断用户是否答对
						if (answerMask == correctMask) {
							((ExamActivity) getActivity()).incrementRightCount();
							question.answerState = "1";
							recordStatus(question, "1");
						} else {
							((ExamActivity) getActivity()).incrementWrongCount();
							question.answerState = "2";
							recordStatus(question, "2");
						}
						// 通知Adapter数据有更新
						adapter.notifyDataSetChanged();
						// 选项不再监听点击
						optionList.setOnItemClickListener(null);
					}
					break;
				case R.id.btn_mcq_next:
					// 发送Handler消息，跳转到第position+1页面
					Message msg2 = examActivity.handler.obtainMessage(1, position + 1, 0);
					examActivity.handler.sendMessageAtTime(msg2, SystemClock.uptimeMillis() + 200);
					break;
				}
			}
		});
	}

	/**
	 * 绑定选项的事件，用于模拟考试/正式考试
	 */
	private void bindOptionClick(QuestionAdapter adapter) {
		// Used in modes 2 and 3. Each click saves the answer and status at once through the
		// examine DAO methods, leaves the right/wrong counters untouched and never locks the rows.
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener's position parameter is the clicked row, which shadows the field,
				// hence the explicit outer-class reference.
				String[] optionTexts = AnswerUtil.getOptionTexts(QuestionPageFragment.this.position);
				int length = optionTexts.length;

				// 点击了第些个选项
				if (position > 0 && position < (length == 1 ? 3 : length)) {
					String questionType = QuestionPageFragment.this.question.questionType.trim();

					// Types starting with "1" or "3" are treated as single choice and "2" as
					// multiple choice. Other types do nothing.
					if (questionType.startsWith("1") || questionType.startsWith("3")) {
						// 单选题
						for (int i = 0; i < selectedOptions.length; i++) {
							selectedOptions[i] = false;
						}
						selectedOptions[position - 1] = true;

						// 触发颜色改变.
						for (int i = 1; i <= selectedOptions.length; i++) {
							if (selectedOptions[i - 1]) {
								// optionList.getChildAt(1) -> Item列表中的第1个
								optionList.getChildAt(i).findViewById(R.id.tv_option_icon)
										.setBackgroundResource(R.drawable.tv_blue_oval);
							} else {
								optionList.getChildAt(i).findViewById(R.id.tv_option_icon)
										.setBackgroundResource(R.drawable.answermodel_option);
							}
						}

						// 根据被点击的选项索引[从0开始计算]，计算回答的对应蒙版
						answerMask = (int) Math.pow(2, position - 1);// 列表第0项不是选项,所以减去1
						// 保存回答
						question.userAnswer = answerMask;
						// 保存蒙版数据
						storeMask(question, answerMask);
						if (answerMask == correctMask) {
							question.answerState = "1";
							storeStatus(question, "1");
						} else {
							question.answerState = "2";
							// 记录错题
							storeStatus(question, "2");
						}

					} else if (questionType.startsWith("2")) {
						// 多选题
						selectedOptions[position - 1] = !selectedOptions[position - 1];
						if (selectedOptions[position - 1]) {
							// 选中状态
							optionList.getChildAt(position).findViewById(R.id.tv_option_icon)
									.setBackgroundResource(R.drawable.tv_blue_oval);
						} else {
							// 未选中状态 -> 恢复默认颜色
							optionList.getChildAt(position).findViewById(R.id.tv_option_icon)
									.setBackgroundResource(R.drawable.answermodel_option);
						}
						// 保存数据
						answerMask = 0;
						// The mask is rebuilt from all flags each click. With rows 1 and 3
						// selected, flags 0 and 2 give 1 + 4 = 5.
						for (int i = 0; i < selectedOptions.length; i++) {
							if (selectedOptions[i]) {
								answerMask += Math.pow(2, i);
							}
						}
						// 保存回答
						QuestionPageFragment.this.question.userAnswer = answerMask;
						// 保存蒙版数据
						storeMask(question, answerMask);
						// A partial selection is saved as wrong ("2") until the mask equals
						// correctMask exactly. Clearing every flag saves a mask of 0.
						if (answerMask == correctMask) {
							question.answerState = "1";
							storeStatus(question, "1");
						} else {
							question.answerState = "2";
							// 记录错题
							storeStatus(question, "2");
						}
					}
				}
			}
		});
	}

	/**
	 * 绑定选项的事件，单选题点击选项后自动提交
	 */
	private void bindOptionClickAutoSubmit(QuestionAdapter adapter) {

		// Already-answered questions get no row listener. Otherwise a listener is installed that
		// grades single choice on the first click.
		if (question.userAnswer != 0) {
			Logger.error(TAG, "question.userAnswer ##########" + question.userAnswer);
			// 修改当前的选择
			answerMask = question.userAnswer;
			// 通知ListView进行刷新状态
			adapter.notifyDataSetChanged();
			// 取消监听
			optionList.setOnItemClickListener(null);

		} else {
			optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String[] optionTexts = AnswerUtil.getOptionTexts(QuestionPageFragment.this.position);
					int length = optionTexts.length;

					// 点击了第些个选项
					if (position > 0 && position < (length == 1 ? 3 : length)) {
						String questionType = QuestionPageFragment.this.question.questionType.trim();

						if (questionType.startsWith("1") || questionType.startsWith("3")) {
							// 根据被点击的选项索引[从0开始计算]，计算回答的对应蒙版
							answerMask = (int) Math.pow(2, position - 1);// 列表第0项不是选项,所以减去1
							// 保存回答
							QuestionPageFragment.this.question.userAnswer = answerMask;
							// 判断答案是否正确
							if (answerMask == correctMask) {
								((ExamActivity) getActivity()).incrementRightCount();
								question.answerState = "1";
								recordStatus(question, "1");
							} else {
								((ExamActivity) getActivity()).incrementWrongCount();
								// 记录错题
								question.answerState = "2";
								recordStatus(question, "2");
								recordMask(question, answerMask);
							}

							// 通知ListView进行刷新状态
							adapter.notifyDataSetChanged();
							// 取消监听
							optionList.setOnItemClickListener(null);

						} else if (questionType.startsWith("2")) {
							// 多选题
							selectedOptions[position - 1] = !selectedOptions[position - 1];
							if (selectedOptions[position - 1]) {
								// 选中状态
								optionList.getChildAt(position).findViewById(R.id.tv_option_icon)
										.setBackgroundResource(R.drawable.tv_blue_oval);
							} else {
								// 未选中状态 -> 恢复默认颜色
								optionList.getChildAt(position).findViewById(R.id.tv_option_icon)
										.setBackgroundResource(R.drawable.answermodel_option);
							}
						}
					}
				}
			});
		}
	}


    /**
	 * 保存题目数据,蒙版数据
	 * @param question 问题实体
	 * @param userAnswerMask 用户勾选的具体位置的蒙版
     */
	public void recordMask(QuestionResult question, int userAnswerMask) {
		// Writes the user's mask through the practice update method, fetching the DAO on each
		// call. Used by auto-submit for a wrong single-choice answer.
		ExamCardDao examCardDao = ExamCardDao.getInstance("");
		examCardDao.updatePracticeUserAnswer(question, userAnswerMask);
	}

	/**
	 * 保存题目数据,正确与错误
	 * @param question 问题实体
	 * @param status 正确与错误的状态标识
     */
	public void recordStatus(QuestionResult question, String status) {
		// Stores the practice right/wrong status ("1" or "2") used by both submit paths and
		// auto-submit.
		ExamCardDao examCardDao = ExamCardDao.getInstance("");;
		examCardDao.updatePracticeError(question, status);
	}
	/**
	 * 保存蒙版数据
	 * @param question 问题实体
	 * @param userAnswerMask 用户勾选的具体位置的蒙版
	 */
	public void storeMask(QuestionResult question, int userAnswerMask) {
		// Exam-mode counterpart of recordMask, called on every option click in modes 2 and 3.
		ExamCardDao examCardDao = ExamCardDao.getInstance("");
		examCardDao.updateExamineUserAnswer(question, userAnswerMask);
	}

	/**
	 * 保存正确与错误
	 * @param question 问题实体
	 * @param status 正确与错误的状态标识
     */
	public void storeStatus(QuestionResult question, String status) {
		// Exam-mode counterpart of recordStatus. The status is rewritten on each option click, so
		// it always matches the latest selection.
		ExamCardDao examCardDao = ExamCardDao.getInstance("");
		examCardDao.updateExamineError(question, status);
	}

	// 父组件位置
	private int position;
	// 父组件所包含的问题对象
	private QuestionResult question;
	// 选中状态的集合
	private boolean[] selectedOptions;
	// 正确选项蒙层
	private int correctMask = 0;
	// 用户答案蒙层
	private int answerMask;
	// 答案选项ListView
	private ListView optionList;
}
