/*
 * Sleep statistics screen that draws a duration chart plus one second curve and shows averages
 * with state icons and advice text. initView builds the chart objects once, and later updates
 * change that dataset and renderer and then repaint the same view. update loads one date range off
 * the UI thread, writes the range label, and then calls updateUi on the UI thread to refill the
 * chart and text. The radio groups, arrow buttons and date label change the unit, the curve or the
 * offset, and each then calls update. The checkboxes only show or hide the advice texts.
 */
package com.ixdevia.iwan2.module.statistics.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.ixdevia.iwan2.R;
import com.ixdevia.iwan2.common.app.activity.TemplateActivity;
import com.ixdevia.iwan2.common.constant.DateRangeUnit;
import com.ixdevia.iwan2.module.statistics.StatisticsActivity;
import com.ixdevia.iwan2.module.statistics.fragment.index.StatisticsViewIndex;
import com.ixdevia.iwan2.module.statistics.server.ChartServer;
import com.ixdevia.iwan2.module.statistics.server.DataServer;
import com.ixdevia.iwan2.util.DateSelectUtil;
import com.ixdevia.iwan2.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** 统计页面 */

public class StatisticsFragment extends Fragment
    implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
  final private String title = "统计";
  /**
   * dataset, renderer and graphicalView are created together in initView; updateUi clears and
   * refills the first two in place, so the view keeps drawing the same objects.
   */
  private XYMultipleSeriesDataset dataset;
  private XYMultipleSeriesRenderer renderer;
  private GraphicalView graphicalView;

  private DataServer dataService;
  private Activity act;
  private StatisticsViewIndex viewIndex;
  public enum StatisticsCurveType{SLEEP_QUALITY, WAKEUP_COUNT}

  /**
   * Chooses which second curve updateUi draws next to sleep duration; it starts as sleep quality
   * to match the default second axis title.
   */
  private StatisticsCurveType curveType = StatisticsCurveType.SLEEP_QUALITY;
  private DateRangeUnit statisticsUnit = DateRangeUnit.WEEK;
  private ChartServer chartService;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    // act is set before anything else because DataServer, the view holder and the chart setup all
    // need it.
    act = getActivity();
    ((StatisticsActivity) act).setCustomTitle(title);
    dataService = new DataServer(act);
    View v = initView(inflater);
    // Loads the current range for the default WEEK unit as soon as the view exists.
    update(0, true);
    return v;


  }

  private View initView (LayoutInflater inflater){
    viewIndex = new StatisticsViewIndex(act, inflater);
    viewIndex.radioGroup_date.setOnCheckedChangeListener(this);
    viewIndex.radioGroup_chart.setOnCheckedChangeListener(this);
    viewIndex.rootView.findViewById(R.id.btn_pre).setOnClickListener(this);
    viewIndex.rootView.findViewById(R.id.btn_next).setOnClickListener(this);
    viewIndex.textView_date1.setOnClickListener(this);
    viewIndex.checkbox_avgSleepDurationSuggest.setOnCheckedChangeListener(this);
    viewIndex.checkbox_avgWakeupCountSuggest.setOnCheckedChangeListener(this);
    viewIndex.checkbox_avgSleepQualitySuggest.setOnCheckedChangeListener(this);

    chartService = new ChartServer();
    dataset = new XYMultipleSeriesDataset();
    renderer = chartService.buildRenderer(act);
    // Fills the chart with empty lists so the axes and empty series exist before the first load
    // finishes.
    chartService.setDataOfSleepDuration(renderer, dataset, new ArrayList<>(), statisticsUnit,dataService.getDateRangeArray());
    chartService.setDataOfSleepQuality(act, renderer, dataset, new ArrayList<>());
    graphicalView = chartService.generateChartView(act, viewIndex.layout_chart, dataset, renderer);

    return viewIndex.rootView;
  }


  /**
   * offset is passed to loadDataFromLocal with the current unit. The arrow buttons send -1 and 1,
   * and every other caller sends 0.
   */
  private void update(final int offset, final boolean canLoadFromServer) {

    ((TemplateActivity) act).showProgressBar(true);
    LogUtil.v("加载统计");
    new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          // Reads from the local database on the worker thread; an SQLException is printed and the
          // task still goes on to updateUi.
          dataService.loadDataFromLocal(statisticsUnit, offset);

          // TextViews may only be changed on the UI thread, so the range label is posted there
          // from the background task.
          act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              String targetDateRange = DateSelectUtil.format(statisticsUnit, dataService.getDateRangeArray());
              viewIndex.textView_date1.setText(targetDateRange);
              viewIndex.textView_date2.setText(targetDateRange);
            }
          });

          // Sets hours and minutes to zero in the array returned by getDateRangeArray. Seconds and
          // milliseconds stay, so 23:41:17 becomes 00:00:17 on the same day.
          Date[] arr = dataService.getDateRangeArray();
          Calendar calendar = Calendar.getInstance();

          for (int i = 0; i < arr.length; i++) {
            calendar.setTime(arr[i]);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            arr[i] = calendar.getTime();
          }

        } catch (SQLException e) {
          e.printStackTrace();
        }
        // The task always returns false, so onPostExecute calls updateUi after every run.
        return false;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        if (!result) {

          try {
            // Exceptions and Errors thrown while filling the chart are caught and printed, so a
            // bad chart refresh does not end the app.
            updateUi();
          } catch (Exception e) {
            e.printStackTrace();
          } catch (Error e) {
            e.printStackTrace();
          }


        }
        super.onPostExecute(result);
      }


    }.execute();
  }
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }

  private void updateUi() throws Exception, Error {
    // The old series are cleared first; without this, each refresh would add more series on top of
    // the earlier ones.
    chartService.clean(dataset, renderer);
    // The x-axis unit is set before the duration data, which also gets the unit and the date
    // range.
    chartService.setUnitX(act, renderer, statisticsUnit);
    chartService.setDataOfSleepDuration(renderer, dataset, dataService.getSleepDurations(), statisticsUnit,dataService.getDateRangeArray());

    // Only the selected second curve is added after sleep duration, so the two curve types never
    // appear together.
    switch (curveType) {

      case SLEEP_QUALITY:
        chartService.setDataOfSleepQuality(act, renderer, dataset, dataService.getSleepQualities());
        break;
      case WAKEUP_COUNT:
    	  chartService.setDataOfWeakupCount(act, renderer, dataset, dataService.getWeakupCounts());
        break;
    }
    graphicalView.repaint();

    viewIndex.textView_avgSleepDuration.setText(dataService.getAvgSleepDuration());
    viewIndex.imageView_avgSleepDurationState.setImageResource(dataService.getAvgSleepDurationState().getIcon());
    viewIndex.textView_avgSleepDurationSuggest.setText(dataService.getAvgSleepDurationSuggest());
    viewIndex.textView_avgWakeupCount.setText(dataService.getAvgWakeupCount());
    viewIndex.imageView_avgWakeupCountState.setImageResource(dataService.getAvgWakeupCountState().getIcon());
    viewIndex.textView_avgWakeupCountSuggest.setText(dataService.getAvgWakeupCountSuggest());
    viewIndex.textView_avgSleepQuality.setText(dataService.getAvgSleepQuality());
    viewIndex.imageView_avgSleepQualityState.setImageResource(dataService.getAvgSleepQualityState().getIcon());
    viewIndex.textView_avgSleepQualitySuggest.setText(dataService.getAvgSleepQualitySuggest());
    // The progress bar shown in update is hidden only after every field is filled.
    viewIndex.textView_sleepState.setText(dataService.getSleepFeel().getName());

    ((TemplateActivity) act).showProgressBar(false);
  }




  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (group.getId()) {
      case R.id.radioGroup_date:
        switch (checkedId) {
          // In the date group, any id other than month or year falls back to WEEK.
          case R.id.radioBtn_month:
            statisticsUnit = DateRangeUnit.MONTH;
            break;
          case R.id.radioBtn_year:
            statisticsUnit = DateRangeUnit.YEAR;
            break;
          default:
            statisticsUnit = DateRangeUnit.WEEK;
            break;
        }
        // A unit change reloads with offset 0, not by stepping from the range shown before.
        update(0, true);
        break;
      case R.id.radioGroup_chart:
        switch (checkedId) {
          case R.id.radioBtn_legendSleepQuality:
            curveType = StatisticsCurveType.SLEEP_QUALITY;
            viewIndex.y2_title.setText(getString(R.string.statistics_right_title));
            break;
          case R.id.radioBtn_legendWakeupCount:
            curveType = StatisticsCurveType.WAKEUP_COUNT;
            viewIndex.y2_title.setText(getString(R.string.statistics_right_title2));
            break;

          // The default case sets the curve but leaves the second axis title unchanged.
          default:
            curveType = StatisticsCurveType.SLEEP_QUALITY;
            break;
        }
        // Switching curves reloads the range that was already loaded, using offset 0.
        update(0, false);
        break;
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.textView_date1:
        // Tapping the date label calls initDate before loading with offset 0.
        dataService.initDate();
        update(0, true);
        break;

      case R.id.btn_pre:
        update(-1, true);
        break;
      case R.id.btn_next:
        update(1, true);
        break;
    }

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // GONE, not INVISIBLE, so a hidden advice text also gives up its layout space.
    int visibility = isChecked ? View.VISIBLE : View.GONE;
    switch (buttonView.getId()) {
      case R.id.checkbox_avgSleepDurationSuggest:
        viewIndex.textView_avgSleepDurationSuggest.setVisibility(visibility);
        break;
      case R.id.checkbox_avgWakeupCountSuggest:
        viewIndex.textView_avgWakeupCountSuggest.setVisibility(visibility);
        break;
      case R.id.checkbox_avgSleepQualitySuggest:
        viewIndex.textView_avgSleepQualitySuggest.setVisibility(visibility);
        break;
    }
  }

}
