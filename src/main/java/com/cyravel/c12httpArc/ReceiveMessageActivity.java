/*
 * Shows archived meter readings for one configured form as a set of swipeable pages, each a
 * DataFragment whose column type picks both the request to send and the table layout to draw. A
 * page selection, a date choice, a refresh or a resume calls requestArchive, which builds a query
 * of "&key=value" pairs and passes it either to ArchiveClient.dispatch or to startRequest, whose
 * worker threads talk to the device over a socket and turn its 250-byte replies into JSON read by
 * Gson. Results come back through onResult, which checks the action, the page and the tag before
 * handing them to showArchiveData and one of the table builders. The daily mode is a loop: each
 * day's result draws one row and calls requestArchive for the next day. The static counters
 * rowCount and dayNumCount and the running totals are shared between these calls, so they must be
 * reset before a new series starts.
 */
package com.cyravel.c12httpArc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReceiveMessageActivity extends AppCompatActivity
        implements ResultListener {

    /**
     * Index where the next row is inserted by the daily builders and by addFooterRows. It is
     * static so it survives between the separate per-day results. Paths that start a new daily
     * table set it back to 0 first, because addView with an index past the current row count
     * throws.
     */
    private static int rowCount;
    /**
     * Day of the month in the daily series. 0 means no series is running, and requestArchive
     * raises the value before each per-day request. The builders treat 1 as the start that clears
     * the table and the running values, and isLastDay compares the value with the last day to
     * fetch.
     */
    private static int dayNumCount;
    /**
     * Form name from the "Item_name" extra; onCreate looks the form up by this name in
     * ItemDatabase.
     */
    private static String itemName="";
    /**
     * Launch position parsed from the "Item_position" extra. The values -101 and -102 open the
     * screen only to read or to write the form configuration, and onResume then skips the archive
     * request.
     */
    private static int itemPosition;

    /**
     * Per-slot accumulators for fillHalfDaysTable, with one entry per slot of
     * ArchiveTables.slots[0]. For each slot there is a flag for slots that got data, the sum or
     * the maximum, the merged status, and the text giving the maximum's time. They are refilled on
     * day 1 and kept across the month's results so that the last day can draw the slot totals.
     */
    private static ArrayList<Integer> hourFlags = new ArrayList<>();
    private static ArrayList<Double> hourValues = new ArrayList<>();
    private static ArrayList<String> hourStatus = new ArrayList<>();
    private static ArrayList<String> hourInfo = new ArrayList<>();
    /**
     * Start-of-day reading of the first day of a power-3 series, taken from record 48. The total
     * shown on the last day is measured from this value.
     */
    private static double dayStartValue;
    /**
     * Running value of the daily series. For power 3 it is the last usable end-of-day reading, for
     * power 0 the sum of the daily sums, and for power 1 the largest daily maximum. It is printed
     * in the summary row on the last day.
     */
    private static double prevDayValue;
    /**
     * maxInfo holds the label of the summary row: the time and date of the monthly maximum, or '^'
     * when a power-3 series lacks its start reading. prevStatus holds the status carried over from
     * the previous day or merged over the month.
     */
    private static String maxInfo=" ", prevStatus=" ";
    /**
     * Last query built by requestArchive, in the form "&key=value&...". Only the startup request
     * of device type 0 reads it before requestArchive rebuilds it.
     */
    private String requestUrl="";
    /**
     * Number of pages, equal to the form's column count; set once in onCreate and returned by the
     * adapter.
     */
    private int pageCount=0;
    /**
     * Main and pk tags of the page at the time of its last request. onResult accepts an archive
     * result only when the result's first tag equals one of these, which drops replies meant for
     * another page.
     */
    private int lastTag=-1, lastPkTag=-1;
    /**
     * Set by whichever worker task has its socket open. The catch blocks close the socket only
     * while this is set, and each normal close clears it.
     */
    private boolean socketConnected=false;

    /**
     * The latest spinner added by createProgressBar.
     */
    ProgressBar progressBar=null;
    /**
     * Index of the selected page, or -1 before any selection. It is sent with every request and
     * compared with the result's end field. During a login retry for a configuration action it
     * holds -101 or -102 instead.
     */
    private int pagePosition=-1;
    /**
     * Set when a result asks for login (code 13). The next result clears it and, if that result's
     * code is 0, repeats the interrupted request.
     */
    private static boolean reAuthPending=false;
    /**
     * True from onCreate until the startup exchange has produced the first page request. The empty
     * worker request and the get_c12name result both clear it, so that first request is sent once.
     */
    private static boolean initialRequestPending=true;
    /**
     * Set by a refresh of a meter page, so that the first action 7 confirmation starts the polling
     * timer instead of reading data.
     */
    private boolean waitingResponse=false;
    /**
     * Form loaded in onCreate. It is static, so the pager adapter and the menu items read it
     * directly.
     */
    private static AppState formConfig;
    ArchivePagerAdapter adapter;
    ViewPager pager;
    /**
     * One-shot poll timer for meter pages. Each schedule runs a single RefreshTimerTask after 5
     * seconds, and onResult schedules the next one; timerTicks counts the polls for the subtitle
     * text.
     */
    Timer timer;
    private int timerTicks=0;

    //Обработчик количества и источника фрагментов
    private class ArchivePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public ArchivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // onCreate gives the pager this same number as its offscreen limit, so every page's
            // fragment is created and kept.
            return pageCount;
        }

        @Override
        public DataFragment getItem(int position) {

            // getColumnByIndex fills ArchiveState for this page before the getters below read it,
            // so the two calls must stay in this order.
            ItemDatabase.getColumnByIndex(getApplicationContext(), formConfig.getItemId(), position);

            // The column's fields, which the call above loads into ArchiveState, are passed to the
            // fragment along with the form's id and name. The fragment's colType, tags, kf, power,
            // target, obj and dev later steer requestArchive and the table builders.
            DataFragment newDataFragment = DataFragment.newInstance(
                    formConfig.getItemId(),
                    formConfig.getItemName(),
                    ArchiveState.getId(),
                    ArchiveState.getName(),
                    ArchiveState.getPpRi(),
                    ArchiveState.getPkRi(),
                    ArchiveState.getTar(),
                    ArchiveState.getNum(),
                    ArchiveState.getType(),
                    ArchiveState.getKf(),
                    ArchiveState.getPower(),
                    ArchiveState.getObj(),
                    ArchiveState.getDev() );

            Log.d("C12_Logs", "!!! Get Item "+position);
            return newDataFragment;
        }
    }

    /**
     * Polls a meter page for the outcome of its action 7 request. It runs once on the Timer thread
     * per schedule, so the fragment lookup and the dispatch are moved to the UI thread.
     */
    class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With no fragments there are no pages to poll; the tick is dropped and
                    // nothing schedules another one.
                    if(getSupportFragmentManager().getFragments().size() <=0)return;
                    // Takes the current page by its pager index from the FragmentManager's list.
                    // This relies on that list holding the pages in pager order.
                    DataFragment fragment = (DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                    // Only meter pages (column type 3) are polled. On other pages the tick sends
                    // nothing, and since only onResult schedules ticks, the polling stops there.
                    if(fragment.colType == 3){
                        // The query asks with req=-5. A result whose code is -5 makes onResult
                        // schedule the next tick; any other code ends the polling.
                        String timerRequest = "&obj="+String.valueOf(fragment.obj)+"&dev="+String.valueOf(fragment.dev)+"&req=-5";
                        Log.d("C12_Logs", "Timer Refresh Request="+timerRequest );
                        ArchiveClient.dispatch(7, timerRequest, ReceiveMessageActivity.this::onResult, pagePosition);
                    }
                }
            });
        }
    }

    //Функция проверки пароля
    private void checkPasswordThen(Intent intent){
        // Asks for the access code in a dialog and starts the given activity only when the entered
        // text equals the code computed when YES is pressed. A wrong code shows a toast and starts
        // nothing.
        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View promptsView = li.inflate(R.layout.dialog_pass, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ReceiveMessageActivity.this);
        alertDialogBuilder.setView(promptsView);
        final EditText UserPass = (EditText) promptsView.findViewById(R.id.UserPass);
        alertDialogBuilder.setTitle(R.string.access_check_title);
        alertDialogBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) { //функция при нажатии кнопки ДА
                // The expected code is built when YES is pressed, from the client password and the
                // control port. onOptionsItemSelected builds it the same way, so the two places
                // must stay in step.
                String password = ArchiveClient.getPassword();
                String tPassword = new StringBuffer(password).reverse().toString() +
                        String.valueOf( ArchiveClient.getControlPort()+1);
                Log.d("C12_Logs", "PASS check");
                if(tPassword.equals(UserPass.getText().toString())) {
                    // On a match the entered text is stored in ItemDatabase.status.
                    // onOptionsItemSelected compares the stored text with the expected code and
                    // skips this dialog while they are equal, until the erase-password menu item
                    // empties it.
                    ItemDatabase.getInstance(getApplicationContext()).status = UserPass.getText().toString();
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after either outcome; after a wrong code the user must open
                // the menu item again.
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() { // функция при нажатии кнопки НЕТ
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertD = alertDialogBuilder.create();
        alertD.show();
    }

    //Параметры со счетчика
    private static boolean fillParamTable(Context context, TableLayout tableLayout,
                                          DataFragment dataFragment, ArcResult acw) {
        // Draws the meter parameter table from acw.text. The text is split into groups by '|' and
        // each group into key=value pairs by '&'. In group 0 the first pair's integer value
        // decides the outcome: a nonzero value returns true at once, and a non-numeric value or a
        // pair with no key returns false. Group 0's later pairs set the subtitle. Every later
        // group adds one row per pair. Example: "s=0&t=12:00|U=230&I=5" sets the subtitle from
        // "12:00" and gives the rows "U:" 230 and "I:" 5.
        int xRow=0;
        // rowCount is restarted because addFooterRows, called at the end, inserts at rowCount and
        // must land after the rows added here.
        rowCount=0;
        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        //Header
        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView headerLabel = new TextView(context);
        headerLabel.setBackgroundColor(-1381654);
        headerLabel.setGravity(Gravity.CENTER);
        headerLabel.setText("Параметр");
        tableHeader.addView(headerLabel,0);

        TextView headerValue = new TextView(context);
        headerValue.setBackgroundColor(-1381654);
        headerValue.setGravity(Gravity.CENTER);
        headerValue.setText("Значение");
        tableHeader.addView(headerValue,1);

        tableLayout.addView(tableHeader,xRow++);
        rowCount++;

        // Read after the table was emptied. Before the first layout getWidth returns 0, and the
        // right padding of dWidth / 20 is then 0 too; with a width of 1080 the padding is 54.
        int dWidth = tableLayout.getWidth();
        String msg, data;

        TextView subTitle = (TextView) dataFragment.rootView.findViewById(R.id.dateSubTitle);
        String paramName, paramValue;

        data = acw.text;
        // The '|' is escaped because split takes a regular expression, in which a bare '|' would
        // match the empty string.
        String[] grParams = data.split("\\|");

        String[] eachParam;
        // split drops trailing empty strings, so a text made only of separators, such as "||",
        // gives an empty array and only this message is shown. An empty text still gives one empty
        // group, which fails the status check and returns false.
        if(grParams.length < 1) subTitle.setText("Нет данных для отображения");
        for(int jGroup = 0; jGroup < grParams.length; jGroup++){
            eachParam = grParams[jGroup].split("\\&");
            Log.d("C12_Logs", "Секция " + jGroup + " из " + eachParam.length);

            if(jGroup == 0) {
                for(int eachPos = 0; eachPos<eachParam.length; eachPos++) {
                    if(eachPos==0){
                        int hasData;
                        // The status pair needs a key before its '=': indexOf must be above 0.
                        // "=0", or a pair with no '=', returns false, and the caller then shows an
                        // error toast.
                        if(eachParam[eachPos].indexOf('=') > 0) {
                            msg = eachParam[eachPos].substring(eachParam[eachPos].indexOf('=') + 1);
                            try {
                                // "s=0" parses to 0 and the table continues. "s=x" throws; the
                                // exception message is shown and false is returned.
                                hasData = Integer.parseInt(msg, 10);
                            } catch (NumberFormatException ex) {
                                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }else{
                            return false;
                        }
                        // A nonzero status returns true at once, leaving only the header in the
                        // table and no footer rows. The caller shows no error in this case.
                        if(hasData != 0)
                            return true;
                    }else {
                        // Later pairs of group 0 set the subtitle from the text after '='. With no
                        // second group there are no parameters, so the subtitle says no data came
                        // for that value; otherwise it shows the value as the time the request was
                        // sent.
                        if (grParams.length < 2)
                            subTitle.setText("Нет данных на запрос " + (eachParam[eachPos].substring(eachParam[eachPos].indexOf('=') + 1)));
                        else
                            subTitle.setText("Запрос был отправлен " + (eachParam[eachPos].substring(eachParam[eachPos].indexOf('=') + 1)));
                    }
                }
                // Group 0 never produces table rows.
                continue;
            }

            for(int eachPos=0; eachPos<eachParam.length; eachPos++){

                // Each pair is split on '=', and a pair with no '=' is skipped. For "a=b=c" only
                // "a" and "b" are used, so a value that contains '=' is cut at its first '='.
                String[] paramField=eachParam[eachPos].split("\\=");
                if(paramField.length > 1) {
                    Log.d("C12_Logs","PARAMS  "+eachPos+" "+ paramField[0]+" "+ paramField[1] );
                    paramName = paramField[0];
                    paramValue = paramField[1];
                }else{
                    continue;
                }

                //Заполняем таблицу параметров
                TableRow paramRow = new TableRow(context);

                // Inside the loop this local TextView hides the static field of the same name.
                TextView itemName = new TextView(context);
                itemName.setTextColor(Color.BLACK);
                itemName.setBackgroundColor(-1381654);
                itemName.setGravity(Gravity.RIGHT);
                itemName.setPadding(4, 4, 10, 4);
                itemName.setText(paramName+":");
                paramRow.addView(itemName,0);

                TextView itemMax = new TextView(context);
                itemMax.setTextColor(Color.BLACK);
                itemMax.setBackgroundColor(0x508EC9FF);
                itemMax.setGravity(Gravity.LEFT);
                itemMax.setPadding(15, 4, dWidth / 20, 4);
                itemMax.setText(paramValue);
                paramRow.addView( itemMax,1);

                // Rows go in order after the header. xRow and rowCount rise together here, so both
                // always equal the number of rows present.
                tableLayout.addView(paramRow, xRow++);
                rowCount++;
            }
        }

        //Заключительные строки таблицы
        addFooterRows(context, dataFragment.tableView);
        return true;
    }

    /**
     * Appends two rows of empty text cells at index rowCount, leaving space below the last data
     * row, and advances rowCount by two. Callers must keep rowCount equal to the number of rows
     * already in the table, since addView throws for an index past the row count.
     */
    private static void addFooterRows(Context context, TableLayout tableLayout){
        //Свободная строка для зазора
        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty1 = new TextView(context);
        empty1.setText("");
        emptyRow.addView(empty1,0);

        TextView empty2 = new TextView(context);
        empty2.setText("");
        emptyRow.addView(empty2,1);

        tableLayout.addView(emptyRow,rowCount);
        rowCount ++;

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow1.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow1.addView(empty4,1);

        tableLayout.addView(emptyRow1,rowCount);
        rowCount++;
    }

    // Добавляем строки с дневным архивом
    private static boolean fillDayCountTable(Context context, TableLayout tableLayout,
                                             DataFragment dataFragment, ArcResult acw) {

        // Adds one day's row to the monthly table for power 2 or 3 pages, once per daily result,
        // with dayNumCount telling which day this is. For power 3 the row shows the rise of the
        // end-of-day reading over the previous day's reading, seeded on day 1 from the
        // start-of-day record 48. For power 2 the row shows the end-of-day reading itself. On the
        // last day a power-3 total row follows.
        Log.d("C12_Logs", "In countDaysDataShow dayNumCount=" + dayNumCount);

        String dDay, dMonth;
        TextView label = new TextView(context);
        // Day 1 starts the month: the table is cleared and the running values are reset before the
        // header goes in. On later days rows are only appended.
        if(dayNumCount== 1) {
            tableLayout.removeAllViews();
            prevDayValue=0;
            dayStartValue=0;
            prevStatus=" ";
            maxInfo=" ";

            if (dataFragment.power == 3) {
                // For power 3 the start reading is record 48. When the reply has only 48 records,
                // the running values stay 0 and maxInfo is set to '^' after a toast.
                if (acw.arcData.getValues().get(0).size() > 48) {
                    // Readings are scaled by the page's coefficient kf. The value goes through
                    // String.valueOf before Double.valueOf, so the numeric type returned by
                    // getValue does not matter.
                    prevDayValue = dataFragment.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(48).getValue()));
                    dayStartValue = prevDayValue;
                    prevStatus = String.valueOf(acw.arcData.getValues().get(0).get(48).getPrice());
                    Log.d("C12_Logs", "Prev Day PK="+prevDayValue+"="+prevStatus+"=");
                }else{
                    Toast.makeText(context, "Не получены данные на начало суток", Toast.LENGTH_SHORT).show();
                    maxInfo="^";
                }
            }

            //Изменение внешнего вида таблицы
            tableLayout.setBackgroundColor(Color.TRANSPARENT);
            TableRow tableHeader = new TableRow(context);
            tableHeader.setLayoutParams(
                    new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            ShapeDrawable border = new ShapeDrawable(new RectShape());
            border.getPaint().setStyle(Paint.Style.STROKE);
            border.getPaint().setColor(Color.BLACK);
            tableHeader.setBackground(border);
            tableHeader.setPadding(4, 4, 4, 4);

            //Метка колонок
            label.setBackgroundColor(-1381654);
            label.setGravity(Gravity.CENTER);
            label.setText("Дата");
            tableHeader.addView(label, 0);

            TextView label1 = new TextView(context);
            label1.setBackgroundColor(-1381654);
            label1.setGravity(Gravity.CENTER);
            label1.setText("Значение");
            tableHeader.addView(label1, 1);

            // The header becomes row 0. rowCount is 0 here because requestArchive resets it when
            // it starts a series, so day rows start at index 1.
            tableLayout.addView(tableHeader, 0);
            rowCount++;
        }

        int dWidth = tableLayout.getWidth();
        // Day and month are padded to two digits, so 5 March 2024 shows as "05.03.2024" in the
        // date cell.
        dDay = String.valueOf(acw.arcData.getDay());
        if(dDay.length() < 2) dDay = "0" + dDay;

        dMonth = String.valueOf(acw.arcData.getMonth());
        if(dMonth.length() < 2) dMonth = "0" + dMonth;

        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setPadding(4, 4 , 4, 4);

        int txtColor;
        // Record 47, the last of the day's 48, is taken as the end-of-day reading. That record's
        // status decides whether the rise can be used.
        double prevMeter = dataFragment.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(47).getValue()));
        double dayValue = prevMeter;

        String daysStatus = String.valueOf(acw.arcData.getValues().get(0).get(47).getPrice());

        if(dataFragment.power == 3) {
            Log.d("C12_Logs", "Day="+dayNumCount+" prev="+prevDayValue+" now="+dayValue);
            // A status other than ' ', '!' or '~' on today's or the previous day's reading makes
            // the rise unknown, so the row shows 0 in the dimmed colour.
            if( (!daysStatus.equals(" ") && !daysStatus.equals("!") && !daysStatus.equals("~"))  ||
                    (!prevStatus.equals(" ") && !prevStatus.equals("!") && !prevStatus.equals("~"))) {
                //Неполные данные: прирост не считаем
                if (!daysStatus.equals(" ") && !daysStatus.equals("!") && !daysStatus.equals("~")) {
                    // A bad status today resets the base to 0. When only the previous day was bad,
                    // today's reading becomes the base, so the next day's rise is measured from
                    // it.
                    prevDayValue = 0;
                } else {
                    prevDayValue = prevMeter;
                }
                txtColor=0x50000000;
                dayValue=0;
            } else {
                // Normal case: with 1000.0 the day before and 1012.5 today, the row shows 12.5 and
                // 1012.5 becomes the base. A reading below the base shows 0 but still becomes the
                // new base.
                if (prevMeter >= prevDayValue) {
                    dayValue = prevMeter - prevDayValue;
                } else {
                    dayValue=0;
                }
                prevDayValue = prevMeter;
                txtColor=Color.BLACK;
            }
            // Today's status is kept for the next day's check.
            prevStatus = daysStatus;
        } else {
            // Power 2 shows the end-of-day reading itself, with no rise and no total row.
            txtColor=Color.BLACK;
        }

        //Значения строк таблицы
        // Дата
        TextView dateLabel = new TextView(context);
        dateLabel.setBackgroundColor(-1381654);
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setPadding(4, 4, 4, 4);
        dateLabel.setText(dDay + "." + dMonth + "." + acw.arcData.getYear());
        tableRow.addView(dateLabel,0);

        // Значение
        TextView valueLabel = new TextView(context);
        valueLabel.setTextColor(txtColor);
        valueLabel.setBackgroundColor(0x508EC9FF);
        valueLabel.setPadding(4, 4, dWidth / 20, 4);
        valueLabel.setGravity(Gravity.RIGHT);
        // Locale.US forces a '.' decimal point. The format gives five decimals and pads to 14
        // characters, so 12.5 prints as "      12.50000".
        valueLabel.setText(String.format(Locale.US,"% 14.5f", dayValue ));
        tableRow.addView(valueLabel,1);

        // Inserted at rowCount, which equals the number of rows already present as long as each
        // insert has advanced it.
        tableLayout.addView(tableRow, rowCount);
        rowCount ++;

        // The summary row is added only on the final day of the series, as decided by isLastDay,
        // and only for power 3.
        if(isLastDay(context, dayNumCount) && dataFragment.power == 3) {
            TableRow addRow = new TableRow(context);
            addRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            addRow.setPadding(4, 4 , 4, 4);

            TextView dummy = new TextView(context);
            dummy.setBackgroundColor(Color.WHITE);
            dummy.setGravity(Gravity.CENTER);
            dummy.setPadding(4, 4, 4, 4);
            dummy.setText("Всего: ");
            addRow.addView(dummy,0);

            // Итого
            TextView obValue = new TextView(context);
            txtColor=Color.BLACK;
            //Сообщение о неполных данных
            if( (!daysStatus.equals(" ") && !daysStatus.equals("!") && !daysStatus.equals("~")) ) {
                txtColor = 0x50000000;
            }
            obValue.setTextColor(txtColor);

            obValue.setBackgroundColor(Color.WHITE);
            obValue.setPadding(4, 4, dWidth / 20, 4);
            obValue.setGravity(Gravity.RIGHT);

            double totalValue;
            // The total is the last base minus the series start: from 1000.0 to 1123.4 it shows
            // 123.4. A base of 0 after a bad last day, or any base below the start, gives 0.
            if(prevDayValue>= dayStartValue) {
                totalValue = prevDayValue - dayStartValue;
            }else{
                totalValue=0;
            }

            obValue.setText(String.format(Locale.US,"% 14.5f", totalValue));

            addRow.addView(obValue,1);
            tableLayout.addView(addRow,rowCount);
            rowCount ++;
        }
        Log.d("C12_Logs", "In CountDaysDataShow END "+dayNumCount);
        return true;
    }

    //Выводим раскладку таблицы в зависимости от типа запроса
    private static boolean showArchiveData(Context context, DataFragment dataFragment,
                                           ViewPager viewPager, ArcResult acw){

        // Sends a result to the table builder for the page's column type, after checking that the
        // first returned tag matches the page's tag; a mismatch only shows a toast naming the tag
        // that came back. Meter pages use the result's text instead of arcData. The method returns
        // true on every path, and builder failures are reported by toast.
        View currentView = dataFragment.rootView;
        // The page's view is not created yet or is gone, so nothing is drawn and no error is
        // shown.
        if (currentView == null) return  true;

        // Meter pages (type 3) are drawn from the result's text, not from arcData, and need no tag
        // check.
        if(dataFragment.colType == 3) {
            if(!fillParamTable(context, dataFragment.tableView, dataFragment, acw))
                Toast.makeText(context, "Ошибка при формировании таблицы данных со счетчика", Toast.LENGTH_SHORT).show();

            return true;
        }else {
            List<Integer> tags = acw.arcData.getTags();
            // An empty tag list draws nothing.
            if (tags.size() > 0) {
                String dDay, dMonth;
                dDay = String.valueOf(acw.arcData.getDay());
                if (dDay.length() < 2) dDay = "0" + dDay;

                dMonth = String.valueOf(acw.arcData.getMonth());
                if (dMonth.length() < 2) dMonth = "0" + dMonth;

                // Each archive type except the daily one writes the day's date to the subtitle;
                // the daily type gets its month label from requestArchive.
                TextView label = (TextView) currentView.findViewById(R.id.dateSubTitle);
                Toast notOtherTag;

                switch (dataFragment.colType) {
                    case 0: // Получасовые/Максимум
                        label.setText("Данные за " + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                        // The first returned tag must be the page's main tag; otherwise only a
                        // toast names the tag that came back.
                        if (dataFragment.ppRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if (!fillMaxTable(context, dataFragment.tableView, dataFragment, acw))
                            Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        label.setText("Данные за " + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                        if (dataFragment.ppRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if (!fillOddHoursTable(context, dataFragment.tableView, dataFragment, acw))
                            Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        label.setText("Данные за " + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                        if (dataFragment.ppRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if (!fillOddHoursWithTotals(context, dataFragment.tableView, dataFragment, acw))
                            Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                        break;
                    case 1: // Часовые
                        label.setText("Данные за " + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                        // Hourly pages accept either the page's main tag or its pk tag.
                        if (dataFragment.ppRi != tags.get(0) && dataFragment.pkRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if (!fillHourlyTable(context, dataFragment.tableView, dataFragment, acw))
                            Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                        break;

                    case 6: // Тариф
                        label.setText("Данные за " + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                        if (dataFragment.ppRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if (!fillTariffTable(context, dataFragment.tableView, dataFragment, acw))
                            Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                        break;

                    // Daily pages go to fillDayCountTable for power 2 and 3, and to
                    // fillHalfDaysTable otherwise. Both builders append one day per call.
                    case 2: // Дневные/Полусуточные
                        Log.d("C12_Logs", "Данные за " + dMonth + "." + acw.arcData.getYear());

                        if (dataFragment.ppRi != tags.get(0)) {
                            notOtherTag = Toast.makeText(context, "Получены данные для " + String.valueOf(tags.get(0)), Toast.LENGTH_SHORT);
                            notOtherTag.show();
                            break;
                        }
                        if ((dataFragment.power == 2) || (dataFragment.power == 3)) {
                            if(!fillDayCountTable(context, dataFragment.tableView, dataFragment, acw)) {
                                Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else {
                            if(!fillHalfDaysTable(context, dataFragment.tableView, dataFragment, acw)) {
                                Toast.makeText(context, "Ошибка при формировании таблицы данных", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                }
            }
        }

        return true;
    }

    //Вывод слота для показаний
    private static String formatHalfHourTime(int hS){

        // Turns a 0-based record index into a time label. The hour is (hS + 1) / 2 padded to two
        // digits; even indexes end in ":30" and odd ones in ":00". So 0 gives "00:30", 1 gives
        // "01:00", 46 gives "23:30" and 47 gives "24:00".
        String outMsg = "";
        int hstNum = (hS + 1) / 2;
        if (String.valueOf(hstNum).length() == 1) {
            outMsg = "0" + String.valueOf(hstNum);
        } else {
            outMsg = String.valueOf(hstNum);
        }
        if (hS % 2 == 0) {
            outMsg += ":30";
        } else {
            outMsg += ":00";
        }

        return outMsg;
    }

    //Таблица для полусуточных показаний
    private static boolean fillHalfDaysTable(Context context, TableLayout tableLayout,
                                             DataFragment dataFragment, ArcResult acw){

        // Adds one day's row to the monthly table for the daily pages that fillDayCountTable does
        // not handle. Power 0 sums the day's 48 scaled records. Power 1 takes the largest record
        // whose status weighs 1. Any other power takes record 47. With a target set, each record
        // also feeds the per-slot lists. On the last day, power 0 and 1 get a summary row and one
        // row per slot that received data.
        Log.d("C12_Logs", "In halfDaysDataShow " + dayNumCount );
        // ArchiveTables.load runs before slots and the other ArchiveTables helpers are used below.
        ArchiveTables.load(context);

        double hstVal=0;
        String daysStatus=" ";

        TextView label = new TextView(context);

        // Day 1 clears the table and refills the four slot lists with one zero or blank entry per
        // slot of slots[0], then adds the header.
        if(dayNumCount== 1) {

            tableLayout.removeAllViews();
            hourFlags.clear();hourValues.clear();hourStatus.clear();hourInfo.clear();
            prevDayValue=0;
            dayStartValue=0;
            prevStatus=" ";
            maxInfo="";

            for (int ListRow = 0; ListRow < ArchiveTables.slots[0].length; ListRow++)
                hourFlags.add(0);

            for (int ListRow = 0; ListRow < ArchiveTables.slots[0].length; ListRow++)
                hourValues.add((double) 0);

            for (int ListRow = 0; ListRow < ArchiveTables.slots[0].length; ListRow++)
                hourStatus.add(" ");

            for (int ListRow = 0; ListRow < ArchiveTables.slots[0].length; ListRow++)
                hourInfo.add("");

            tableLayout.setBackgroundColor(Color.TRANSPARENT);
            TableRow tableHeader = new TableRow(context);
            tableHeader.setLayoutParams(
                    new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            ShapeDrawable border = new ShapeDrawable(new RectShape());
            border.getPaint().setStyle(Paint.Style.STROKE);
            border.getPaint().setColor(Color.BLACK);
            tableHeader.setBackground(border);
            tableHeader.setPadding(4, 4, 4, 4);

            //Метка колонок
            label.setBackgroundColor(-1381654);
            label.setGravity(Gravity.CENTER);
            label.setText("Дата");
            tableHeader.addView(label, 0);

            TextView label1 = new TextView(context);
            label1.setBackgroundColor(-1381654);
            label1.setGravity(Gravity.CENTER);
            label1.setText("Значение");
            tableHeader.addView(label1, 1);

            tableLayout.addView(tableHeader, 0);
            rowCount++;
        }

        int dWidth = tableLayout.getWidth();
        String dDay = String.valueOf(acw.arcData.getDay());
        if(dDay.length() < 2) dDay = "0" + dDay;

        String dMonth = String.valueOf(acw.arcData.getMonth());
        if(dMonth.length() < 2) dMonth = "0" + dMonth;

        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.setPadding(4, 4 , 4, 4);

        double prevMeter;
        String msg="Всего: ";
        // All 48 records are scanned; how each one counts depends on power.
        for(int idx=0; idx<48; idx++) {

            prevMeter = dataFragment.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(idx).getValue()));
            if(dataFragment.power < 2) {
                if (dataFragment.power > 0) {
                    // For power 1 a record becomes the day's maximum only when it is larger and
                    // its status weighs 1, and its time goes to msg. Example: 3.0 at index 10 with
                    // ' ', then 4.0 at index 20 with 'e', leaves 3.0 and "05:30", while the day's
                    // status merges to 'e'.
                    if ((hstVal < prevMeter) &&
                            (statusWeight(String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) > 0 )) {
                        hstVal = prevMeter;
                        daysStatus = mergeStatus(daysStatus, String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) ;
                        //Запоминаем время получения максимума
                        msg = formatHalfHourTime(idx);
                    } else {
                        daysStatus = mergeStatus(daysStatus, String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) ;
                    }
                } else {
                    // Power 0 sums all 48 scaled records of the day.
                    hstVal += prevMeter;
                    daysStatus = mergeStatus(daysStatus, String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) ;
                }
            }else{
                //Для дневного архива берём последнее значение суток
                if(idx == 47){
                    hstVal += prevMeter;
                    daysStatus = mergeStatus(daysStatus, String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) ;
                }
            }

            // With a target set, each record also feeds the slot chosen by
            // ArchiveTables.slotIndex(target, power, idx). An index at or past the list size is
            // skipped.
            if(dataFragment.target > 0) {
                if(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx) < hourFlags.size()) {
                    // The flag is set for every record mapped to the slot, even when its value
                    // leaves the slot's sum or maximum unchanged, so the slot still gets a row at
                    // month end.
                    hourFlags.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx), 1);
                    if (dataFragment.power < 2) {
                        //Максимумы
                        if (dataFragment.power > 0 ) {
                            // A slot's maximum follows the same rule as the day's: larger and
                            // weight 1. Its info text records both the time and the date, so the
                            // month-end row shows when the maximum happened.
                            if ((hourValues.get(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx)) < prevMeter) &&
                                    (statusWeight(String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice())) > 0 )) {
                                hourValues.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                        prevMeter);
                                hourStatus.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                        mergeStatus(hourStatus.get(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx)),
                                                (String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice()))));

                                hourInfo.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                        "Максимум в " + formatHalfHourTime(idx) + "\n" + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г");
                            } else {
                                hourStatus.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                        mergeStatus(hourStatus.get(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx)),
                                                (String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice()))));
                            }
                        } else {
                            //Суммируем слоты
                            hourValues.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                    prevMeter + hourValues.get(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx)));
                            hourStatus.set(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx),
                                    mergeStatus(hourStatus.get(ArchiveTables.slotIndex(dataFragment.target, dataFragment.power, idx)),
                                            (String.valueOf(acw.arcData.getValues().get(0).get(idx).getPrice()))));
                        }
                    }
                }
            }
        }

        //Значение строки таблицы
        TextView dateLabel = new TextView(context);
        // Date and value are coloured by the day's merged status through ArchiveTables.textColor.
        dateLabel.setTextColor(ArchiveTables.textColor(daysStatus));
        dateLabel.setBackgroundColor(-1381654);
        dateLabel.setGravity(Gravity.CENTER);
        dateLabel.setPadding(4, 4, 4, 4);
        dateLabel.setText(dDay + "." + dMonth + "." + acw.arcData.getYear());
        tableRow.addView(dateLabel, 0);

        TextView valueLabel = new TextView(context);
        valueLabel.setTextColor(ArchiveTables.textColor(daysStatus));
        valueLabel.setBackgroundColor(0x508EC9FF);
        valueLabel.setPadding(4, 4, dWidth / 20, 4);
        valueLabel.setGravity(Gravity.RIGHT);
        valueLabel.setText(String.format(Locale.US, "% 14.5f", hstVal));
        tableRow.addView(valueLabel, 1);

        // rowCount is advanced further down, after the monthly accumulation but before anything
        // else is inserted.
        tableLayout.addView(tableRow, rowCount);

        // Monthly roll-up: power 1 keeps the largest daily maximum whose merged status weighs 1,
        // with its time and date in maxInfo; power 0 adds the day's sum. Other powers leave
        // prevDayValue alone and get no summary row.
        if(dataFragment.power < 2) {
            if (dataFragment.power > 0) {
                //Запоминаем максимум
                if (prevDayValue < hstVal &&
                        (statusWeight(daysStatus) > 0 ) ) {
                    prevDayValue = hstVal;
                    prevStatus = mergeStatus(prevStatus, daysStatus);
                    maxInfo = "Максимум в " + msg + "\n" + dDay + "." + dMonth + "." + acw.arcData.getYear() + "г";
                } else {
                    prevStatus = mergeStatus(prevStatus, daysStatus);
                }
            }else {
                prevDayValue += hstVal;
                prevStatus = mergeStatus(prevStatus, daysStatus);
            }
        }
        rowCount ++;

        if(isLastDay(context, dayNumCount) && dataFragment.power < 2) {
            TableRow addRow = new TableRow(context);
            addRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            addRow.setPadding(4, 4 , 4, 4);

            TextView dummy = new TextView(context);
            dummy.setBackgroundColor(Color.WHITE);
            dummy.setGravity(Gravity.CENTER);
            dummy.setPadding(4, 4, 4, 4);
            // Power 0 labels the total as a sum. Power 1 shows the time and date of the monthly
            // maximum, or an empty label when no day qualified.
            if(dataFragment.power == 0) maxInfo="Всего: ";
            dummy.setText(maxInfo);
            addRow.addView(dummy, 0);

            // Значение Всего
            TextView obValue = new TextView(context);
            obValue.setBackgroundColor(Color.WHITE);
            obValue.setTextColor(ArchiveTables.textColor(prevStatus));

            obValue.setPadding(4, 4, dWidth / 20, 4);
            obValue.setGravity(Gravity.RIGHT);
            // extraLines(target, 0, power) newlines are appended to the format, making the value
            // cell that many lines taller; with 2 the format becomes "% 14.5f\n\n".
            String work = "% 14.5f";
            for(int xStream = 0; xStream < ArchiveTables.extraLines(dataFragment.target, 0, dataFragment.power); xStream++){
                work += "\n";
            }
            obValue.setText(String.format(Locale.US,work, prevDayValue));

            addRow.addView(obValue,1);

            tableLayout.addView(addRow,rowCount);
            rowCount ++;

            //Добавляем строки по слотам
            if(dataFragment.target > 0) {
                // Only slots that received a record during the month get a row.
                for(int iHour=0; iHour < ArchiveTables.slots[dataFragment.power].length; iHour++){
                    if(hourFlags.get(iHour)> 0) {

                        TableRow amountRow = new TableRow(context);
                        amountRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        amountRow.setPadding(4, 4, 4, 4);

                        TextView itemName = new TextView(context);
                        itemName.setBackgroundColor(ArchiveTables.cellColor(iHour, dataFragment.power));
                        itemName.setGravity(Gravity.CENTER);
                        itemName.setPadding(4, 4, 4, 4);
                        if(dataFragment.power > 0 ){
                            itemName.setText(hourInfo.get(iHour)+"\n"+ArchiveTables.slotLabel(dataFragment.target, iHour, dataFragment.power));
                        }else {
                            itemName.setText(ArchiveTables.slotLabel(dataFragment.target, iHour, dataFragment.power));
                        }
                        amountRow.addView(itemName, 0);

                        TextView itemValue = new TextView(context);
                        itemValue.setBackgroundColor(ArchiveTables.cellColor(iHour, dataFragment.power));
                        itemValue.setTextColor(ArchiveTables.textColor(hourStatus.get(iHour)));
                        itemValue.setPadding(4, 4, dWidth / 20, 4);
                        itemValue.setGravity(Gravity.RIGHT);
                        work = "% 14.5f";
                        for(int xStream = 0; xStream < ArchiveTables.extraLines(dataFragment.target, iHour, dataFragment.power); xStream++){
                            work += "\n";
                        }
                        // Power 1 labels carry the maximum's time and date on an extra line, so
                        // the value gets one more newline.
                        if((dataFragment.power > 0) && (dataFragment.power < 2)) work += "\n";
                        itemValue.setText(String.format(Locale.US, work, hourValues.get(iHour)));
                        amountRow.addView(itemValue, 1);

                        tableLayout.addView(amountRow, rowCount);
                        rowCount ++;
                    }
                }
            }
        }
        Log.d("C12_Logs", "In halfDaysDataShow END "+dayNumCount);
        return true;
    }

    // Таблица с получасовыми данными
    private static boolean fillHourlyTable(Context context, TableLayout tableLayout,
                                           DataFragment data_fr, ArcResult acw) {
        // Draws a whole day for hourly pages: a start-of-day row from record 48, a header, then 48
        // rows, each with the time, the scaled record and a running reading. The running column
        // adds each record to the start value while the merged status stays ' ' or '!'. After that
        // it keeps its last value. Two empty rows close the table.
        double prevHalfVal;
        int prevCheck;
        String prevStatus;

        tableLayout.setBackgroundColor(Color.TRANSPARENT);
        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        //Первая строка с данными на начало суток
        if(acw.arcData.getValues().get(0).size() > 48)
        {
            prevHalfVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(48).getValue()));
            prevStatus = String.valueOf(acw.arcData.getValues().get(0).get(48).getPrice());
            prevCheck=1;
        } else {
            Toast.makeText(context, "Не получены данные по показаниям", Toast.LENGTH_SHORT).show();
            prevHalfVal=0;
            prevCheck=0;
            // Without a start reading, the status '^' is kept all day because the merge below is
            // skipped. The running column then stays at 0 and is dimmed.
            prevStatus = "^";
        }

        TableRow startRow = new TableRow(context);
        startRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty0 = new TextView(context);
        empty0.setPadding(4, 4, 4, 10);
        empty0.setGravity(Gravity.CENTER);
        if(prevCheck !=0) empty0.setTextColor(Color.rgb(0,0,0));
        startRow.addView(empty0,0);

        TextView empty1 = new TextView(context);
        empty1.setPadding(4, 4, 4, 10);
        empty1.setGravity(Gravity.LEFT);
        if(prevCheck !=0) empty1.setTextColor(Color.rgb(0,0,0));
        empty1.setText("На начало суток");
        startRow.addView(empty1,1);

        TextView empty2 = new TextView(context);
        empty2.setPadding(4, 4, 4, 10);
        empty2.setGravity(Gravity.LEFT);
        if(prevCheck != 0 ) {
            empty2.setTextColor(Color.rgb(0, 0, 0));
            empty2.setText(String.format(Locale.US, "% 14.5f", prevHalfVal));
        }else{
            empty2.setText("Не получены");
        }
        startRow.addView(empty2,2);

        // Row order: the start row at 0, the header at 1, the 48 records at hst + 2 (2 to 49),
        // then the two empty rows at 50 and 51.
        tableLayout.addView(startRow,0);

        //Метка колонок
        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView label = new TextView(context);
        label.setBackgroundColor(-1381654);
        label.setGravity(Gravity.CENTER);
        label.setText("Время");
        tableHeader.addView(label,0);

        TextView label1 = new TextView(context);
        label1.setBackgroundColor(-1381654);
        label1.setGravity(Gravity.CENTER);
        label1.setText("Срезы");
        tableHeader.addView(label1, 1);

        TextView label2 = new TextView(context);
        label2.setBackgroundColor(-1381654);
        label2.setGravity(Gravity.CENTER);
        label2.setText("Показания");
        tableHeader.addView(label2, 2);

        tableLayout.addView(tableHeader, 1);

        int dWidth = tableLayout.getWidth();

        //Значения строк таблицы
        for(int hst = 0; hst < 48; hst++) {

            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(4, 4, 4 , 4);

            TextView dateLabel = new TextView(context);
            dateLabel.setBackgroundColor(-1381654);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(4, 4, 4, 4);
            dateLabel.setText( formatHalfHourTime(hst));
            tableRow.addView(dateLabel, 0);

            //Срезы
            TextView halfLabel = new TextView(context);
            halfLabel.setBackgroundColor(0x508EC9FF);

            //Сообщение о неполных данных
            if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("^") ){
                halfLabel.setTextColor(0x50000000);
            }else if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("e") ){
                halfLabel.setTextColor(0x10000000);
            }else if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("?") ){
                halfLabel.setTextColor(Color.RED);
            }else {
                halfLabel.setTextColor(Color.BLACK);
            }

            halfLabel.setPadding(4, 4, dWidth / 20, 4);
            halfLabel.setGravity(Gravity.RIGHT);

            // Each record is scaled by kf and shown as is; the running column below adds it to the
            // start reading.
            double halfVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(hst).getValue()));
            halfLabel.setText(String.format(Locale.US, "% 14.5f", halfVal));

            tableRow.addView(halfLabel, 1);

            //Показания (срезы) в нарастающем итоге
            TextView totalLabel = new TextView(context);
            totalLabel.setBackgroundColor(0x508EC9FF);

            if(prevCheck !=0) {
                //Сообщение о неполных данных
                if (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("^")) {
                    totalLabel.setTextColor(0x50000000);
                } else if (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("e")) {
                    totalLabel.setTextColor(0x10000000);
                } else if (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("?")) {
                    totalLabel.setTextColor(Color.RED);
                } else {
                    totalLabel.setTextColor(Color.BLACK);
                }
                // The running status collects the highest-ranked status of the day so far.
                prevStatus = mergeStatus(prevStatus, String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()));
            } else
                totalLabel.setTextColor(0x50000000);

            totalLabel.setPadding(4, 4, dWidth / 20, 4);
            totalLabel.setGravity(Gravity.RIGHT);
            // The running total grows only while the merged status is ' ' or '!'. Start 500.0 with
            // records 1.5 and 2.0 shows 501.5 and 503.5. Once a '?' record is merged, that record
            // and all later ones are no longer added.
            if( (prevStatus.equals(" ") || prevStatus.equals("!"))) {
                prevHalfVal+= halfVal;
            }
            totalLabel.setText(String.format(Locale.US, "% 14.5f", prevHalfVal));

            tableRow.addView(totalLabel, 2);

            tableLayout.addView(tableRow, hst+2);
        }
        //Свободная строка для разделения
        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow.addView(empty4,1);

        tableLayout.addView(emptyRow,50);

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty5 = new TextView(context);
        empty5.setText("");
        emptyRow1.addView(empty5,0);

        TextView empty6 = new TextView(context);
        empty6.setText("");
        emptyRow1.addView(empty6,1);

        tableLayout.addView(emptyRow1,51);

        return true;
    }

    // Таблица получасовых значений с итогом/максимумом
    private static boolean fillMaxTable(Context context, TableLayout tableLayout,
                                        DataFragment data_fr, ArcResult acw){
        // Draws the 48 records of one day for type 0 pages, each with its time, the scaled value
        // and a status colour. For power 0 or 1 a summary row follows, with the sum or with the
        // maximum and its time. Then comes one row per slot that received a record, and finally
        // two empty rows. The slot lists are local here, so nothing carries over between calls.
        double prevHalfVal;
        double dayValue=0;
        int xRow=0;
        String prevStatus=" ";

        ArchiveTables.load(context);
        // These lists are local and refilled on each call, hiding the static lists that
        // fillHalfDaysTable uses.
        List<Integer> hourFlags = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            hourFlags.add(0);
        List<Double> hourValues = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            hourValues.add((double)0);
        List<String> hourStatus = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            hourStatus.add(" ");
        List<String> hourInfo = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            hourInfo.add("");
        List<Double> reserveValues = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            reserveValues.add((double)0);
        List<String> reserveInfo = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            reserveInfo.add("");
        List<String> reserveStatus = new ArrayList<>();
        for(int ListRow=0; ListRow<ArchiveTables.slots[0].length; ListRow++)
            reserveStatus.add("");

        //Рисуем главную таблицу
        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        //Метка колонок
        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView label = new TextView(context);
        label.setBackgroundColor(-1381654);
        label.setGravity(Gravity.CENTER);
        label.setText("Время");
        tableHeader.addView(label,0);

        TextView label1 = new TextView(context);
        label1.setBackgroundColor(-1381654);
        label1.setGravity(Gravity.CENTER);
        label1.setText("Значение");
        tableHeader.addView(label1, 1);

        tableLayout.addView(tableHeader, xRow++);
        int dWidth = tableLayout.getWidth();
        String maxTime="Всего: ";
        for(int hst = 0; hst < 48; hst++) {
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(4, 4, 4, 4);

            //Время
            TextView timeLabel = new TextView(context);
            // With a target set, row colours come from ArchiveTables.rowColor for the record; any
            // power above 1 uses the colours for power 1.
            if(data_fr.target > 0 ){
                if(data_fr.power> 1) {
                    timeLabel.setBackgroundColor(ArchiveTables.rowColor(data_fr.target, 1,hst));
                }else{
                    timeLabel.setBackgroundColor(ArchiveTables.rowColor(data_fr.target, data_fr.power,hst));
                }
            }else{
                timeLabel.setBackgroundColor(-1381654);
            }

            timeLabel.setGravity(Gravity.CENTER);
            timeLabel.setPadding(4, 4, 4, 4);
            //Вывод получасового слота
            timeLabel.setText(formatHalfHourTime(hst));
            tableRow.addView(timeLabel, 0);

            //Значения для отображения
            TextView valueLabel = new TextView(context);
            if(data_fr.target > 0 ){
                if(data_fr.power> 1) {
                    valueLabel.setBackgroundColor(ArchiveTables.rowColor(data_fr.target, 1, hst));
                }else{
                    valueLabel.setBackgroundColor(ArchiveTables.rowColor(data_fr.target, data_fr.power, hst));
                }
            }else{
                valueLabel.setBackgroundColor(0x508EC9FF);
            }
            //Сообщение о неполных данных
            valueLabel.setTextColor(ArchiveTables.textColor(String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice())));

            valueLabel.setPadding(4, 4, dWidth / 20, 4);
            valueLabel.setGravity(Gravity.RIGHT);

            prevHalfVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(hst).getValue()));
            valueLabel.setText(String.format(Locale.US, "% 14.5f", prevHalfVal));

            // Power 0 sums the day's records, and power 1 finds the largest record with weight 1
            // and notes its time in maxTime. Other powers skip the summary.
            if(data_fr.power < 2) {
                if (data_fr.power > 0) {
                    if ((dayValue < prevHalfVal )&&
                            (statusWeight(String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice())) > 0)) {
                        dayValue = prevHalfVal;
                        prevStatus = mergeStatus(prevStatus, String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()));
                        maxTime = "Максимум в " + formatHalfHourTime(hst);
                    } else {
                        prevStatus = mergeStatus(prevStatus, String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()));
                    }
                }else {
                    dayValue += prevHalfVal;
                    prevStatus = mergeStatus(prevStatus, String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()));
                }
            }

            //Значения часовых слотов
            if(data_fr.target > 0) {
                // Slot handling matches fillHalfDaysTable, except that the maximum's info holds
                // only the time, since a single day is shown.
                if(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst) < hourFlags.size()) {
                    hourFlags.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst), 1);

                    if (data_fr.power < 2) {
                        //Максимум из получасовых слотов
                        if ( data_fr.power > 0) {
                            if ((hourValues.get(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst)) < prevHalfVal) &&
                                    (statusWeight(String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice())) > 0)) {
                                hourValues.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                        prevHalfVal);
                                hourStatus.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                        mergeStatus(hourStatus.get(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst)),
                                                (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()))));
                                hourInfo.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                        "Максимум в " + formatHalfHourTime(hst));
                            } else {
                                hourStatus.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                        mergeStatus(hourStatus.get(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst)),
                                                (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()))));
                            }
                        }else {
                            //Суммируем слоты
                            hourValues.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                    prevHalfVal + hourValues.get(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst)));
                            hourStatus.set(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst),
                                    mergeStatus(hourStatus.get(ArchiveTables.slotIndex(data_fr.target, data_fr.power, hst)),
                                            (String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()))));
                        }
                    }
                }
            }
            tableRow.addView(valueLabel, 1);
            tableLayout.addView(tableRow, xRow++);
        }

        // Summary row for power 0 and 1: "Всего: " with the sum, or the maximum's time with its
        // value, coloured by the day's merged status.
        if(data_fr.power < 2) {
            TableRow addRow = new TableRow(context);
            addRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            addRow.setPadding(4, 4, 4, 4);
            TextView dummy = new TextView(context);
            dummy.setBackgroundColor(Color.WHITE);
            dummy.setGravity(Gravity.CENTER);
            dummy.setPadding(4, 4, 4, 4);
            dummy.setText(maxTime);
            addRow.addView(dummy, 0);
            // Итоговое значение
            TextView obValue = new TextView(context);
            obValue.setBackgroundColor(Color.WHITE);

            obValue.setTextColor(ArchiveTables.textColor(prevStatus));

            obValue.setPadding(4, 4, dWidth / 20, 4);
            obValue.setGravity(Gravity.RIGHT);
            obValue.setText(String.format(Locale.US, "% 14.5f", dayValue));

            addRow.addView(obValue, 1);
            tableLayout.addView(addRow, xRow);
            xRow++;

            //Добавляем строки по слотам
            if (data_fr.target > 0) {
                // Only slots that received a record get a row, with the slot's own colour and
                // label.
                for (int iHour = 0; iHour < ArchiveTables.slots[data_fr.power].length; iHour++) {
                    if (hourFlags.get(iHour) > 0) {

                        TableRow itemRow = new TableRow(context);
                        itemRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        itemRow.setPadding(4, 4, 4, 4);
                        TextView itemName = new TextView(context);
                        itemName.setBackgroundColor(ArchiveTables.cellColor(iHour, data_fr.power));
                        itemName.setGravity(Gravity.CENTER);
                        itemName.setPadding(4, 4, 4, 4);

                        if (data_fr.power > 0) {
                            itemName.setText(hourInfo.get(iHour) + "\n" + ArchiveTables.slotLabel(data_fr.target, iHour, data_fr.power));
                        } else {
                            itemName.setText(ArchiveTables.slotLabel(data_fr.target, iHour, data_fr.power));
                        }
                        itemRow.addView(itemName, 0);
                        TextView itemValue = new TextView(context);
                        itemValue.setBackgroundColor(ArchiveTables.cellColor(iHour, data_fr.power));
                        itemValue.setTextColor(ArchiveTables.textColor(hourStatus.get(iHour)));

                        itemValue.setPadding(4, 4, dWidth / 20, 4);
                        itemValue.setGravity(Gravity.RIGHT);

                        String work = "% 14.5f";
                        for (int xStream = 0; xStream < ArchiveTables.extraLines(data_fr.target, iHour, data_fr.power); xStream++) {
                            work += "\n";
                        }

                        itemValue.setText(String.format(Locale.US, work, hourValues.get(iHour)));
                        itemRow.addView(itemValue, 1);

                        tableLayout.addView(itemRow, xRow);
                        xRow++;
                    }
                }
            }
        }

        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty1 = new TextView(context);
        empty1.setText("");
        emptyRow.addView(empty1,0);

        TextView empty2 = new TextView(context);
        empty2.setText("");
        emptyRow.addView(empty2,1);

        // xRow counts every row added so far, so the two empty rows go at the end.
        tableLayout.addView(emptyRow,xRow);

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow1.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow1.addView(empty4,1);

        tableLayout.addView(emptyRow1,xRow+1);

        return true;
    }

    // Таблица часовых приращений и показаний
    private static boolean fillOddHoursWithTotals(Context context, TableLayout tableLayout,
                                                  DataFragment data_fr, ArcResult acw){
        // Draws type 5 pages: a start row from record 48 and a header, then one row per whole hour
        // with the rise since the previous usable whole-hour reading and the reading itself. A
        // total row follows, then two empty rows. A rise is shown as 0 when the current hour's
        // status or the status carried from the hour before is not ' ', '!' or '~'. The total row
        // gives both the sum of the rises and the largest reading minus the start.
        double startVal, prevHalfVal, difVal, meterVal, maxVal=0, allVal=0, lastVal=0;
        int prevCheck;
        String noData;

        tableLayout.setBackgroundColor(Color.TRANSPARENT);
        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        // Record 48 gives the start-of-day reading and the first base. Without it the base is 0,
        // and noData '^' keeps the first hour's rise at 0 while that hour's reading becomes the
        // base.
        if( acw.arcData.getValues().get(0).size() > 48 )
        {
            startVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(48).getValue()));
            noData = String.valueOf(acw.arcData.getValues().get(0).get(48).getPrice());
            prevHalfVal = startVal;
            prevCheck=1;
        } else {
            Toast.makeText(context, "Не получены данные на начало суток", Toast.LENGTH_SHORT).show();
            prevCheck=0;
            noData="^";
            startVal=0;
            prevHalfVal=0;
        }

        //Первая строка с данными на начало суток
        TableRow startRow = new TableRow(context);
        startRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty0 = new TextView(context);
        empty0.setPadding(4, 4, 4, 10);
        empty0.setGravity(Gravity.CENTER);
        if(prevCheck !=0) empty0.setTextColor(Color.rgb(0,0,0));
        startRow.addView(empty0,0);

        TextView empty1 = new TextView(context);
        empty1.setPadding(4, 4, 4, 10);
        empty1.setGravity(Gravity.LEFT);
        if(prevCheck !=0) empty1.setTextColor(Color.rgb(0,0,0));
        empty1.setText("На начало суток");
        startRow.addView(empty1,1);

        TextView empty2 = new TextView(context);
        empty2.setPadding(4, 4, 4, 10);
        empty2.setGravity(Gravity.LEFT);
        if(prevCheck != 0 ) {
            empty2.setTextColor(Color.rgb(0, 0, 0));
            empty2.setText(String.format(Locale.US, "% 14.5f", startVal));
        }else{
            empty2.setText("Не получены");
        }
        startRow.addView(empty2,2);

        tableLayout.addView(startRow,0);

        //Метка колонок
        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView label = new TextView(context);
        label.setBackgroundColor(-1381654);
        label.setGravity(Gravity.CENTER);
        label.setText("Время");
        tableHeader.addView(label,0);

        TextView label1 = new TextView(context);
        label1.setBackgroundColor(-1381654);
        label1.setGravity(Gravity.CENTER);
        label1.setText("За час");
        tableHeader.addView(label1, 1);

        TextView label2 = new TextView(context);
        label2.setBackgroundColor(-1381654);
        label2.setGravity(Gravity.CENTER);
        label2.setText("Показания");
        tableHeader.addView(label2, 2);

        tableLayout.addView(tableHeader, 1);

        int dWidth = tableLayout.getWidth();
        String msg;

        //Значения строк таблицы
        for(int hst = 1; hst < 48; hst +=2) {
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(4, 4, 4 , 4);

            TextView dateLabel = new TextView(context);
            dateLabel.setBackgroundColor(-1381654);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(4, 4, 4, 4);
            dateLabel.setText( formatHalfHourTime(hst));
            tableRow.addView(dateLabel, 0);

            //Приращение за час
            TextView halfLabel = new TextView(context);
            halfLabel.setBackgroundColor(0x508EC9FF);
            msg = String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice());

            //Сообщение о неполных данных
            if( (msg.equals("^")) ||  (noData.equals("^")) ){
                halfLabel.setTextColor(0x50000000);
            }else if( (msg.equals("e")) ||  (noData.equals("e")) ){
                halfLabel.setTextColor(0x10000000);
            }else if( (msg.equals("?")) ||  (noData.equals("?")) ){
                halfLabel.setTextColor(Color.RED);
            }else {
                halfLabel.setTextColor(Color.BLACK);
            }

            halfLabel.setPadding(4, 4, dWidth / 20, 4);
            halfLabel.setGravity(Gravity.RIGHT);

            // Each reading is scaled by kf, and the rise is its difference from the previous
            // usable whole-hour reading.
            double curVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(hst).getValue()));
            if(msg.isEmpty()) {
                Toast.makeText(context, "Пустой признак: " + hst + ".", Toast.LENGTH_SHORT).show();
            }

            //В часах показываем прирост
            if( (!msg.equals(" ") && !msg.equals("!") && !msg.equals("~")) ||
                    (!noData.equals(" ") && !noData.equals("!") && !noData.equals("~")) ) {
                // A bad status on this hour resets the base to 0 and shows 0. Since noData then
                // carries that status, the next hour only takes its reading as the new base and
                // also shows 0.
                if( !msg.equals(" ") && !msg.equals("!") && !msg.equals("~") ) {
                    difVal=0;
                    prevHalfVal=0;
                }else{
                    prevHalfVal = curVal;
                    difVal=0;
                }
            }else{
                // Example: base 100.0 with readings 101.2 at 01:00 and 102.0 at 02:00 gives 1.2
                // and 0.8. A reading below the base gives 0 but still becomes the base.
                if( curVal >= prevHalfVal) {
                    difVal = curVal - prevHalfVal;
                }else{
                    difVal=0;
                }
                prevHalfVal = curVal;
            }
            // allVal sums the rises as shown, for the total row.
            allVal += difVal;
            halfLabel.setText(String.format(Locale.US, "% 14.5f", difVal));
            tableRow.addView(halfLabel, 1);

            //Показания
            TextView totalLabel = new TextView(context);
            totalLabel.setBackgroundColor(0x508EC9FF);
            // Merging the hour's status with itself returns it unchanged, so noData becomes this
            // hour's status for the next iteration.
            noData = mergeStatus(msg, String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()));

            //Сообщение о неполных данных
            if(noData.equals("^")){
                totalLabel.setTextColor(0x50000000);
            }else if(noData.equals("e")){
                totalLabel.setTextColor(0x10000000);
            }else if(noData.equals("?")){
                totalLabel.setTextColor(Color.RED);
            }else {
                totalLabel.setTextColor(Color.BLACK);
            }

            totalLabel.setPadding(4, 4, dWidth / 20, 4);
            totalLabel.setGravity(Gravity.RIGHT);

            meterVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(hst).getValue()));
            // maxVal starts at 0 and keeps the largest reading of the day.
            if(meterVal > maxVal) {
                maxVal = meterVal;
            }
            //В конце дня: прирост за сутки по максимуму показаний
            if(hst == 47) {
                if (maxVal > startVal) {
                    lastVal = maxVal - startVal;
                }else{
                    lastVal=0;
                }
            }

            totalLabel.setText(String.format(Locale.US, "% 14.5f", meterVal));

            tableRow.addView(totalLabel, 2);

            tableLayout.addView(tableRow, hst / 2 + 2);
        }

        TableRow dRow = new TableRow(context);
        dRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        dRow.setPadding(4, 4 , 4, 4);

        //Добавляем всего
        TextView empty = new TextView(context);
        empty.setBackgroundColor(-1381654);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(4, 4, 4, 4);
        empty.setText("Всего:");
        dRow.addView(empty, 0);

        TextView allLabel = new TextView(context);
        allLabel.setBackgroundColor(0x508EC9FF);
        allLabel.setPadding(4, 4, dWidth / 20, 4);
        allLabel.setGravity(Gravity.RIGHT);
        allLabel.setText(String.format(Locale.US, "% 14.5f", allVal));
        dRow.addView(allLabel, 1);

        TextView lastLabel = new TextView(context);
        lastLabel.setBackgroundColor(0x508EC9FF);
        lastLabel.setPadding(4, 4, dWidth / 20, 4);
        lastLabel.setGravity(Gravity.RIGHT);

        lastLabel.setText(String.format(Locale.US, "% 14.5f", lastVal));
        dRow.addView(lastLabel, 2);

        // The total row holds the label, the sum of the hourly rises, and the largest reading
        // minus the start. The two values differ when rises were skipped because of bad statuses.
        tableLayout.addView(dRow, 26);

        //Свободная строка для разделения
        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow.addView(empty4,1);

        tableLayout.addView(emptyRow,27);

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty5 = new TextView(context);
        empty5.setText("");
        emptyRow1.addView(empty5,0);

        TextView empty6 = new TextView(context);
        empty6.setText("");
        emptyRow1.addView(empty6,1);

        tableLayout.addView(emptyRow1,28);

        return true;
    }

    // Таблица с часовыми данными
    private static boolean fillOddHoursTable(Context context, TableLayout tableLayout,
                                             DataFragment data_fr, ArcResult acw){
        // Draws type 4 pages: a header and the 24 whole-hour records (01:00 to 24:00), scaled and
        // coloured by status, then two empty rows, with no totals.
        double prevHalfVal;
        int xRow=0;

        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        //Метка колонок
        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView label = new TextView(context);
        label.setBackgroundColor(-1381654);
        label.setGravity(Gravity.CENTER);
        label.setText("Время");
        tableHeader.addView(label,0);

        TextView label1 = new TextView(context);
        label1.setBackgroundColor(-1381654);
        label1.setGravity(Gravity.CENTER);
        label1.setText("Значение");
        tableHeader.addView(label1, 1);

        tableLayout.addView(tableHeader, xRow++);

        int dWidth = tableLayout.getWidth();

        //Значения строк таблицы
        for(int hst = 1; hst < 48; hst +=2) {
            // Only odd records, the whole hours from 01:00 to 24:00, produce rows; the half-hours
            // are not shown.
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(4, 4, 4 , 4);

            TextView dateLabel = new TextView(context);
            dateLabel.setBackgroundColor(-1381654);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(4, 4, 4, 4);

            dateLabel.setText( formatHalfHourTime(hst));
            tableRow.addView(dateLabel, 0);

            TextView halfLabel = new TextView(context);
            halfLabel.setBackgroundColor(0x508EC9FF);

            //Сообщение о неполных данных
            if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("^") ){
                halfLabel.setTextColor(0x50000000);
            }else if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("e") ){
                halfLabel.setTextColor(0x10000000);
            }else if( String.valueOf(acw.arcData.getValues().get(0).get(hst).getPrice()).equals("?") ){
                halfLabel.setTextColor(Color.RED);
            }else {
                halfLabel.setTextColor(Color.BLACK);
            }

            halfLabel.setPadding(4, 4, dWidth / 20, 4);
            halfLabel.setGravity(Gravity.RIGHT);

            // Values are the scaled records themselves, with no running total.
            prevHalfVal = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(0).get(hst).getValue()));

            halfLabel.setText(String.format(Locale.US, "% 14.5f", prevHalfVal));

            tableRow.addView(halfLabel, 1);

            tableLayout.addView(tableRow, xRow);
            xRow++;
        }
        //Свободная строка для разделения
        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty1 = new TextView(context);
        empty1.setText("");
        emptyRow.addView(empty1,0);

        TextView empty2 = new TextView(context);
        empty2.setText("");
        emptyRow.addView(empty2,1);

        tableLayout.addView(emptyRow,xRow);

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow1.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow1.addView(empty4,1);

        tableLayout.addView(emptyRow1,xRow+1);

        return true;
    }

    //Получение тарифных счетчиков
    private static boolean fillTariffTable(Context context, TableLayout tableLayout,
                                           DataFragment data_fr, ArcResult acw){
        // Draws tariff pages: one row for each tariff T0 to T4, taken from record 47 of the five
        // value lists, then two empty rows. LegacyArchiveTask builds such data, with the reading
        // in record 47 and placeholders in the other records.
        double prevDayHalf;

        int dWidth;
        int xRow=0;
        tableLayout.removeAllViews();
        tableLayout.setBackgroundColor(Color.TRANSPARENT);

        TableRow tableHeader = new TableRow(context);
        tableHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setColor(Color.BLACK);
        tableHeader.setBackground(border);
        tableHeader.setPadding(4, 4, 4, 4);

        TextView label = new TextView(context);
        label.setBackgroundColor(-1381654);
        label.setGravity(Gravity.CENTER);
        label.setText("Тариф");
        tableHeader.addView(label,0);

        TextView label1 = new TextView(context);
        label1.setBackgroundColor(-1381654);
        label1.setGravity(Gravity.CENTER);
        label1.setText("Значение");
        tableHeader.addView(label1, 1);

        tableLayout.addView(tableHeader, xRow++);

        dWidth = tableLayout.getWidth();
        // Reads five value lists, one per tariff, so arcData must hold at least five lists or
        // get(i) throws.
        for(int i=0; i<5; i++) {
            TableRow tableRow = new TableRow(context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            tableRow.setPadding(4, 4, 4, 4);
            //Тариф
            TextView timeLabel = new TextView(context);
            timeLabel.setBackgroundColor(-1381654);
            timeLabel.setGravity(Gravity.CENTER);
            timeLabel.setPadding(4, 4, 4, 4);
            timeLabel.setText("Т" + i);
            tableRow.addView(timeLabel, 0);

            //Значения для отображения
            TextView valueLabel = new TextView(context);
            valueLabel.setBackgroundColor(0x508EC9FF);
            // Only record 47 of each list is used, for both the colour and the value.
            if (String.valueOf(acw.arcData.getValues().get(i).get(47).getPrice()).equals("^")) {
                valueLabel.setTextColor(0x50000000);
            } else if (String.valueOf(acw.arcData.getValues().get(i).get(47).getPrice()).equals("e")) {
                valueLabel.setTextColor(0x10000000);
            } else if (String.valueOf(acw.arcData.getValues().get(i).get(47).getPrice()).equals("?")) {
                valueLabel.setTextColor(Color.RED);
            } else {
                valueLabel.setTextColor(Color.BLACK);
            }
            valueLabel.setPadding(4, 4, dWidth / 20, 4);
            valueLabel.setGravity(Gravity.RIGHT);

            prevDayHalf = data_fr.kf * Double.valueOf(String.valueOf(acw.arcData.getValues().get(i).get(47).getValue()));
            valueLabel.setText(String.format(Locale.US, "% 14.5f", prevDayHalf));

            tableRow.addView(valueLabel, 1);

            tableLayout.addView(tableRow, xRow);
            xRow++;
        }

        //Свободная строка после
        TableRow emptyRow = new TableRow(context);
        emptyRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty1 = new TextView(context);
        empty1.setText("");
        emptyRow.addView(empty1,0);

        TextView empty2 = new TextView(context);
        empty2.setText("");
        emptyRow.addView(empty2,1);

        tableLayout.addView(emptyRow,xRow);

        TableRow emptyRow1 = new TableRow(context);
        emptyRow1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        TextView empty3 = new TextView(context);
        empty3.setText("");
        emptyRow1.addView(empty3,0);

        TextView empty4 = new TextView(context);
        empty4.setText("");
        emptyRow1.addView(empty4,1);

        tableLayout.addView(emptyRow1,xRow+1);

        return true;
    }

    // Проверка «последний день»
    private static boolean isLastDay(Context context, int dayCount) {

        // True when the daily series should stop after dayCount. The first test: the series is in
        // the current month and has reached prevDay. The second: the previous date packed as
        // year*10000 + month*100 + day is not earlier than the current date, so 2024, 3, 5 gives
        // 20240305. The third: dayCount has reached daysInMonth for the stored previous month and
        // year.
        if( (ItemDatabase.getInstance(context).currentYear == ItemDatabase.getInstance(context).prevYear) &&
                (ItemDatabase.getInstance(context).currentMonth == ItemDatabase.getInstance(context).prevMonth) &&
                (dayCount >= ItemDatabase.getInstance(context).prevDay) )
            return true;
        // With a previous date of 20240229 and a current date of 20240301 this test fails, and the
        // third test decides.
        if ((ItemDatabase.getInstance(context).prevYear* 10000)+
                (ItemDatabase.getInstance(context).prevMonth * 100)+
                    ItemDatabase.getInstance(context).prevDay >=
                (ItemDatabase.getInstance(context).currentYear* 10000)+
                        (ItemDatabase.getInstance(context).currentMonth * 100)+ItemDatabase.getInstance(context).currentDay)
            return true;

        if(dayCount >= ItemDatabase.getInstance(context).daysInMonth(
                ItemDatabase.getInstance(context).prevMonth, ItemDatabase.getInstance(context).prevYear)) return true;

        return false;
    }

    /**
     * Builds and sends the request for the current page according to its column type. It returns
     * false only when the page's view is not created yet. Before any fragment exists it sends only
     * the startup request. For daily pages each call is one step of the loop: it either closes the
     * series with footer rows or advances dayNumCount and asks for the next day, and onResult
     * calls it again after drawing each day.
     */
    private boolean requestArchive(ViewPager viewPager,int fragmentPosition){
        String msg;
        Log.d("C12_Logs", "In RequestArc");
        int page=fragmentPosition;
        // Before any fragment exists only the startup request can go out, and only while
        // initialRequestPending is set. Other calls here return true without sending anything.
        if(getSupportFragmentManager().getFragments().size() <=0) {
            if(initialRequestPending){
                // Device type 0 goes through ArchiveClient with action 0. Any other type starts an
                // empty ArchiveFetchTask, which waits 500 ms, clears initialRequestPending and
                // calls this method again on the UI thread.
                if(ArchiveClient.getDeviceType() == 0) {
                    Log.d("C12_Logs", "C12Action");
                    ArchiveClient.dispatch(0, requestUrl, ReceiveMessageActivity.this::onResult, fragmentPosition);
                }else{
                    Log.d("C12_Logs", "C12PlusAction Empty request="+requestUrl+"|");
                    startRequest(2, "", ReceiveMessageActivity.this::onResult, fragmentPosition, true, true);
                }
            }
            msg = "Нет созданных фрагментов!";
            Log.d("C12_Logs", msg);
            return true;
        }

        // Получаем фрагмент для отображения
        DataFragment fragment = (DataFragment) getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
        View tView =fragment.rootView;
        // A page whose view is not created yet returns false, which onPageSelected reports in a
        // toast.
        if(tView == null) return false;

        // The tags are saved before sending so that onResult can match the reply to this page.
        lastTag  = fragment.ppRi;
        lastPkTag  = fragment.pkRi;
        // The year is sent as two digits: 2024 gives 24.
        String shortYear = String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()%100);

        // Example: 5 March 2024 for tag 17 gives "&year=24&mon=3&day=5&tag=17". The leading '&'
        // makes an empty first item on split, which the worker skips because it has no '='.
        requestUrl = "&year=" +
                shortYear +
                "&mon=" + String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth()) +
                "&day=" + String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedDay()) +
                "&tag=" + String.valueOf(fragment.ppRi);

        //Запрос к серверу
        if(fragment.colType != 2) {
            fragment.tableView.removeAllViews();
            createProgressBar(tView);
        }

        // Types 0 and 4 need one day of one tag, so they use action 2.
        if((fragment.colType == 0) ||( fragment.colType == 4) ) {
            Log.d("C12_Logs", "Type 0 Request="+requestUrl );

            if ((ArchiveClient.getDeviceType())== 0) {
                Log.d("C12_Logs", "C12Action");
                ArchiveClient.dispatch(2, requestUrl, ReceiveMessageActivity.this::onResult, page);
            } else {
                Log.d("C12_Logs", "C12PlusAction");
                startRequest(2, requestUrl, this::onResult, page, true, true);
            }
            return true;
        }

        // Types 1 and 5 use action 4 with a pktag as well. The worker needs pktag as a fifth key,
        // and action 4 brings record 48, the start-of-day reading.
        if((fragment.colType == 1) || (fragment.colType == 5)){
            requestUrl = requestUrl+"&pktag=" + String.valueOf(fragment.pkRi);
            Log.d("C12_Logs", "Type 1 Request="+requestUrl );

            if ((ArchiveClient.getDeviceType()) == 0) {
                Log.d("C12_Logs", "C12Action");
                ArchiveClient.dispatch(4, requestUrl, this::onResult, page);
            }else{
                Log.d("C12_Logs", "C12PlusAction");
                startRequest(4, requestUrl, this::onResult, page, true, true);
            }
            return true;
        }

        //Данные со счетчика
        if(fragment.colType == 3) {
            // Meter pages query by object and device through ArchiveClient with action 6, for
            // every device type.
            requestUrl = "&obj="+String.valueOf(fragment.obj)+"&dev="+String.valueOf(fragment.dev);
            Log.d("C12_Logs", "Type 3 Request="+requestUrl );
            ArchiveClient.dispatch(6, requestUrl, this::onResult, page);
            return true;
        }

        //Тарифы
        if(fragment.colType == 6) {
            Log.d("C12_Logs", "8 - Request="+requestUrl );
            if ((ArchiveClient.getDeviceType()) == 0) {
                // For device type 0 the tariff tags follow the main tag in the query, so tag 17
                // gives "&tag=17,18,19,20,21". Other devices send a single tag with action 8, and
                // LegacyArchiveTask steps through the next four tags itself.
                requestUrl = requestUrl + "," + String.valueOf(fragment.ppRi + 1) + "," + String.valueOf(fragment.ppRi + 2) + ","
                        + String.valueOf(fragment.ppRi + 3) + "," + String.valueOf(fragment.ppRi + 4);
                Log.d("C12_Logs", "8 - C12Action Request="+requestUrl );
                ArchiveClient.dispatch(2, requestUrl, this::onResult, page);
            }else{
                Log.d("C12_Logs", "8 - C12PlusAction Request="+requestUrl );
                startRequest(8, requestUrl, this::onResult, page, true, true);
            }
            return true;
        }

        //Для всех остальных типов кроме дневных показаний
        if(fragment.colType != 2) {
            return true;
        }

        //Дневные показания
        if(dayNumCount == 0 ){
            rowCount=0;
            Log.d("C12_Logs", "Remove all views");
            fragment.tableView.removeAllViews();
            Log.d("C12_Logs", "Type 2 Request="+requestUrl + " "+
                    ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth());

            ItemDatabase.getInstance(getApplicationContext()).updateCurrentDate();
            // In the current month the previous date is computed from today's day; in any other
            // month it is computed from the selected day.
            if(( ItemDatabase.getInstance(getApplicationContext()).currentYear == ItemDatabase.getInstance(getApplicationContext()).prevYear) &&
                    ( ItemDatabase.getInstance(getApplicationContext()).currentMonth == ItemDatabase.getInstance(getApplicationContext()).prevMonth)){
                ItemDatabase.getInstance(getApplicationContext()).computePreviousDate(
                        ItemDatabase.getInstance(getApplicationContext()).currentDay,
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()
                );
            }else{
                ItemDatabase.getInstance(getApplicationContext()).computePreviousDate(
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedDay(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()
                );
            }

            Log.d("C12_Logs", "Type 2 Month="+ItemDatabase.getInstance(getApplicationContext()).prevMonth);
            // monthNames is indexed from 0, so month 3 reads entry 2.
            String month = ItemDatabase.getInstance(getApplicationContext()).monthNames[ItemDatabase.getInstance(getApplicationContext()).prevMonth-1];
            TextView label = (TextView) tView.findViewById(R.id.dateSubTitle);
            label.setText("Данные за "+ month +" "+ String.valueOf( ItemDatabase.getInstance(getApplicationContext()).prevYear)+"г");

        }

        //Добавляем финишную строку
        if(isLastDay(getApplicationContext(), dayNumCount) ) {
            Log.d("C12_Logs", "AddFooter");
            addFooterRows(getApplicationContext(), fragment.tableView);
            //Для последующего запуска
            rowCount=0;
            dayNumCount=0;
            return true;
        }

        // Advances to the next day, so the first request of a series is for day 1.
        dayNumCount++;
        isLastDay(getApplicationContext(), dayNumCount);

        Log.d("C12_Logs", "!LastDay Before  Request="+requestUrl +" dayNumCount="+dayNumCount);

        // Day requests take the year and month from the previous-date fields and the day from the
        // counter: day 1 of March 2024 for tag 17 gives "&year=24&mon=3&day=1&tag=17".
        requestUrl = "&year=" +
                String.valueOf( ItemDatabase.getInstance(getApplicationContext()).prevYear%100) +
                "&mon=" + String.valueOf( ItemDatabase.getInstance(getApplicationContext()).prevMonth) +
                "&day=" + String.valueOf( dayNumCount ) +
                "&tag=" + String.valueOf(fragment.ppRi);

        if ((ArchiveClient.getDeviceType()) == 0) {

            // Запрос первичного значения
            if(dayNumCount == 1 ) {
                requestUrl += "&pktag=" + String.valueOf(fragment.ppRi);
                ArchiveClient.dispatch(4, requestUrl, this::onResult, page);
            }else{
                ArchiveClient.dispatch(5, requestUrl, this::onResult, page);
            }

        }else{
            Log.d("C12_Logs", "C12PlusAction");
            startRequest(5, requestUrl, this::onResult, page, true, true);
        }
        msg="Type 2 After Request="+requestUrl;

        Log.d("C12_Logs", msg);
        return true;
    }

    //В итоге получаем максимальный приоритет среди статусов
    private static String mergeStatus(String collect, String newStatus){

        // Merges two record statuses and keeps the one ranked higher in the order e > ~ > ^ > ? >
        // ' '. A collected status outside this set, such as '!' or an empty string, is returned
        // unchanged, and a new status outside the set never replaces the collected one. Examples:
        // (" ", "?") gives "?", ("?", "~") gives "~", ("~", "^") stays "~", and (" ", "!") stays "
        // ".
        if(collect.equals("e"))
            return "e";
        else if(collect.equals("~")) {
            if(newStatus.equals("e")) return "e";
        }
        else if(collect.equals("^")) {
            if( newStatus.equals("e")) return "e";
            else if( newStatus.equals("~")) return "~";
        }
        else if(collect.equals("?")) {
            if( newStatus.equals("e")) return "e";
            else if( newStatus.equals("^")) return "^";
            else if( newStatus.equals("~")) return "~";
        }
        else if(collect.equals(" ")) {
            if( newStatus.equals("e")) return "e";
            else if( newStatus.equals("~")) return "~";
            else if( newStatus.equals("^")) return "^";
            else if( newStatus.equals("?")) return "?";
        }
        return collect;
    }

    //Вес статуса
    private static int statusWeight(String stName){

        //Неучитываемые показания
        if(stName.equals("e") ||
                stName.equals("^") ||
                stName.equals("?")
        ) return 0;

        // Weight 0 marks records that maximum searches leave out ('e', '^' and '?'); every other
        // status, including ' ', '!', '~' and the empty string, weighs 1.
        return 1;
    }

    //Поток для запросов
    public class ArchiveFetchTask implements Runnable {
        /**
         * Runs one archive exchange with the device on a worker thread. It optionally connects and
         * registers with the password, sends one request (two for action 4), and checks the
         * replies. It then turns the 48 five-byte records into JSON for Gson and posts the result,
         * or the failure, to onResult on the UI thread. The socket and streams are fields of this
         * task object only.
         */
        private Socket connectionSocket;
        private OutputStream writeStream;
        private InputStream readStream;
        // тип запроса
        private int actionNumber;
        // строка запроса
        private String requestText;
        /**
         * currentPage goes back in the result's end field and actionNumber in its start field;
         * onResult routes on both.
         */
        private int currentPage;
        /**
         * openConnection makes the task connect and register first; hangupConnection closes the
         * socket after the replies have been read.
         */
        private boolean openConnection;
        private boolean hangupConnection;

        public ArchiveFetchTask(int action, String urlRequest, ResultListener resultListener, int position, boolean connect, boolean disconnect) {
            actionNumber = action;
            requestText = urlRequest;
            currentPage = position;
            openConnection = connect;
            hangupConnection = disconnect;
        }

        @Override
        public void run() {

            try {

                // An empty request is the startup step, handled in the else branch below.
                if (requestText.length()>0) {

                    // The buffers are larger than a 250-byte reply; the reads stop at 250 bytes.
                    final byte[] receiveData = new byte [1024];
                    // Reply to the second exchange of action 4 (pktag, the day before), kept apart from
                    // the first reply.
                    final byte[] receiveData1 = new byte [1024];

                    //Регистрация подключения
                    final byte ACTION_REGISTER=0x55;
                    final byte ACTION_REQUEST=0x56;

                    char[] packetPassword = ArchiveClient.getPassword().toCharArray();

                    //Действие и пароль
                    byte[] sendLine = new byte [16];
                    // Packet layout: byte 0 is the channel, byte 1 the action, bytes 2 to 13 the
                    // data, and bytes 14 and 15 the checksum.
                    sendLine [0] = (byte) ArchiveClient.getChannel(); //номер канала

                    if(openConnection) {

                        InetAddress serverAddr = InetAddress.getByName(ArchiveClient.getInstance().getHost());
                        Log.d("C12_Logs", "Connecting... " + ArchiveClient.getInstance().getHost() + " " + ArchiveClient.getControlPort());

                        connectionSocket = new Socket();
                        Log.d("C12_Logs", "Socket");
                        connectionSocket.connect(new InetSocketAddress(serverAddr, ArchiveClient.getControlPort()), 5000);
                        socketConnected = true;
                        Log.d("C12_Logs", "Connect");
                        // Registration puts the password bytes from index 2 on, so the password
                        // fits up to 12 characters before the checksum bytes; each char is cut to
                        // its low byte.
                        sendLine[1] = ACTION_REGISTER;//Регистрация

                        for(int jPass=0; jPass<ArchiveClient.getPassword().length(); jPass++)
                            sendLine[jPass+2] = (byte) packetPassword[jPass];

                        // Вычисляем контрольную сумму
                        short ctlCSUMM = new Crc16().checksum(sendLine, (short) 14);
                        sendLine[14] = (byte) (ctlCSUMM & 0xFF);
                        sendLine[15] = (byte) ((ctlCSUMM >> 8) & 0xFF);

                        //Отправляем запрос пакета
                        writeStream = connectionSocket.getOutputStream();
                        readStream = connectionSocket.getInputStream();
                        writeStream.write(sendLine, 0, 16);
                        writeStream.flush();
                        Log.d("C12_Logs", "Transmit");
                        // Получаем ответ
                        int len = 0;
                        // Reads until at least 5 bytes have arrived or the stream ends; byte 2 of
                        // the reply is the status.
                        while (true) {
                            int lineSize = readStream.read(receiveData, len, receiveData.length - len);
                            if (lineSize == -1)
                                break;
                            len += lineSize;
                            if (len >= 5)
                                break;
                        }

                        // Если код ошибки не равен 0 то выходим
                        if (receiveData[2] != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Ошибка регистрации соединения с УСПД " + Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                                }
                            });

                            connectionSocket.close();
                            socketConnected = false;
                            Log.d("C12_Logs", "Disconnect");
                            return;
                        }
                    }

                    //Запрос архива: 2-3 - RI, 4 - день, 5 - месяц, 6 - год, 14-15 - контрольная сумма
                    sendLine [1] = ACTION_REQUEST;

                    String[] parameters = requestText.split("\\&");
                    // These defaults stay when a key is missing from the query; the key count
                    // check below rejects that case.
                    byte wDay = 0, wMonth = 0, wYear = -1;
                    int parCount=0;
                    short pinTag=0, pinTagT=0;
                    for(int jTag = 0; jTag<parameters.length; jTag++){
                        String[] keyValue=parameters[jTag].split("\\=");
                        // Items without exactly one '=' are skipped, including the empty item made
                        // by the leading '&'.
                        if(keyValue.length == 2) {
                            if (keyValue[0].equals("year")) {
                                // The year goes in byte 6, the month in byte 5 and the day in byte
                                // 4, one byte each.
                                wYear = sendLine[6] = (byte) Integer.parseInt(keyValue[1]); //Год
                                parCount++;
                            } else if (keyValue[0].equals("mon")) {
                                wMonth = sendLine[5] = (byte) Integer.parseInt(keyValue[1]); //Месяц
                                parCount++;
                            } else if (keyValue[0].equals("day")) {
                                wDay = sendLine[4] = (byte) Integer.parseInt(keyValue[1]); //День
                                parCount++;
                            } else if (keyValue[0].equals("tag")) {
                                // Получаем номер тега
                                pinTag = (short) Integer.parseInt(keyValue[1]);
                                sendLine[2] = (byte) (pinTag & 0xFF);
                                sendLine[3] = (byte) ((pinTag >> 8) & 0xFF);
                                parCount++;
                            }else if (keyValue[0].equals("pktag")) {
                                // pktag is kept for the second exchange of action 4 and is not put
                                // into the first packet.
                                pinTagT = (short) Integer.parseInt(keyValue[1]);
                                Log.d("C12_Logs", "PKTAG="+pinTagT);
                                parCount++;
                            }
                        }
                    }

                    // Action 4 needs all five keys and every other action exactly four.
                    // "&year=24&mon=3&day=5&tag=17" passes for actions 2 and 5 but fails for
                    // action 4.
                    if((actionNumber != 4 && parCount != 4) || (actionNumber == 4 && parCount != 5)) {
                        Log.d("C12_Logs", "Action="+actionNumber+" - ошибка в параметрах! " +   parCount + " " +  pinTag + " " + pinTagT );
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Action=" + actionNumber + " - ошибка в параметрах!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        connectionSocket.close();
                        socketConnected = false;
                        Log.d("C12_Logs", "Disconnect");
                        return;
                    }

                    //Для запроса 4 второй запрос идет за предыдущие сутки
                    byte wDay1, wMonth1, wYear1;
                    // The second exchange asks for the day before the requested date.
                    // computePreviousDate works it out and it is read back from prevDay, prevMonth
                    // and prevYear, fields that isLastDay and the daily requests in requestArchive
                    // also read.
                    if (actionNumber == 4) {
                        ItemDatabase.getInstance(getApplicationContext()).computePreviousDate(wDay, wMonth, wYear);
                        wDay1 = (byte)ItemDatabase.getInstance(getApplicationContext()).prevDay;
                        wMonth1 = (byte)ItemDatabase.getInstance(getApplicationContext()).prevMonth;
                        wYear1 = (byte)ItemDatabase.getInstance(getApplicationContext()).prevYear;
                    } else {
                        wDay1 = 0;
                        wMonth1 = 0;
                        wYear1 = -1;
                    }

                    // This checksum object is reused later to verify both replies.
                    Crc16 dataCheckSum = new Crc16();
                    short checkSUMM = dataCheckSum.checksum(sendLine, (short) 14);
                    sendLine[14] = (byte) (checkSUMM & 0xFF);
                    sendLine[15] = (byte) ((checkSUMM >> 8) & 0xFF);

                    // The timing is used only for the log.
                    long startTime = System.currentTimeMillis();
                    writeStream.write(sendLine, 0, 16);
                    writeStream.flush();
                    // Получаем ответ
                    int len = 0;

                    // Reads until 250 bytes, the full reply size, or end of stream; each read
                    // appends to what has arrived. Exactly 5 bytes is a status-only reply: a
                    // nonzero status closes the socket and ends the task, while status 0 keeps
                    // reading. A longer part of a reply with a nonzero status ends the task with a
                    // toast. On these paths no ArcResult is posted.
                    while (true) {
                        int lineSize = readStream.read(receiveData, len, receiveData.length - len);
                        if (lineSize == -1)
                            break;
                        len += lineSize;

                        if (len >= 250)
                            break;

                        if (len < 5 || receiveData[2] == 0)
                            continue;

                        if (len == 5) {
                            if (receiveData[2] != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД " + Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                connectionSocket.close();
                                socketConnected = false;
                                Log.d("C12_Logs", "Disconnect");
                                return;
                            }
                            continue;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Принято 5", Toast.LENGTH_SHORT).show();
                            }
                        });
                        connectionSocket.close();
                        socketConnected = false;
                        Log.d("C12_Logs", "Disconnect");
                        return;
                    }
                    Log.d("C12_Logs", "First request duration: " + (System.currentTimeMillis() - startTime) + "ms");

                    // The second exchange reads into receiveData1. The checks and the 48 records below
                    // come from the first reply in receiveData; the checks marked "(1)" and the
                    // start-of-day element 48 come from the reply to the pktag request for the
                    // previous day.
                    if (actionNumber == 4) {
                        long secondStartTime = System.currentTimeMillis();
                        //Второй заход: тег показаний за предыдущие сутки
                        sendLine[2] = (byte) (pinTagT & 0xFF);
                        sendLine[3] = (byte) ((pinTagT >> 8) & 0xFF);
                        sendLine[6] = wYear1;
                        sendLine[5] = wMonth1;
                        sendLine[4] = wDay1;

                        // Вычисляем контрольную сумму
                        short secondCSUMM = new Crc16().checksum(sendLine, (short) 14);
                        sendLine[14] = (byte) (secondCSUMM & 0xFF);
                        sendLine[15] = (byte) ((secondCSUMM >> 8) & 0xFF);

                        writeStream.write(sendLine, 0, 16);
                        writeStream.flush();
                        // Получаем ответ
                        len = 0;
                        // Reads the second reply until 250 bytes or the end of the stream. Exactly
                        // 5 bytes ends the task either way: a nonzero status shows its code, a
                        // zero one a plain notice, and neither posts a result.
                        while (true) {
                            int lineSize = readStream.read(receiveData1, len, receiveData1.length - len);
                            if (lineSize != -1) {
                                len += lineSize;
                                if (len < 250) {
                                    if (len == 5) {
                                        if (receiveData1[2] != 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД " + Integer.valueOf(receiveData1[2]), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            connectionSocket.close();
                                            socketConnected=false;
                                            Log.d("C12_Logs", "Disconnect");
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Принято 5", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        connectionSocket.close();
                                        socketConnected=false;
                                        Log.d("C12_Logs", "Disconnect");
                                        return;
                                    }
                                    continue;
                                }
                            }
                            Log.d("C12_Logs", "Second request duration: " + (System.currentTimeMillis() - secondStartTime) + "ms");
                            break;
                        }
                    }

                    // The socket is closed before the checks, which work only on the buffers.
                    if(hangupConnection) {
                        connectionSocket.close();
                        socketConnected = false;
                        Log.d("C12_Logs", "Disconnect");
                    }
                    // Compares the checksum of bytes 0 to 247 with bytes 248 and 249, low byte
                    // first; a mismatch shows a toast and posts no result.
                    if (dataCheckSum.checksum(receiveData, (short) 248) != (short) ((receiveData[249] & 0xFF) << 8 | receiveData[248] & 0xFF)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Ошибка контрольной суммы!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    //Если степень достоверности не 0 - ошибка!
                    if (receiveData[2] != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД " + Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // The reply holds the tag in bytes 3 and 4 and the date in bytes 5 to 7, each
                    // one byte later than in the request packet.
                    short lRi = (short) ((receiveData[4] & 0xFF) << 8 | receiveData[3] & 0xFF);
                    if (lRi != pinTag) {
                        Log.d("C12_Logs", "RI=" + lRi + " RI_REQ=" + pinTag);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Получены данные другого измерения!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // The date must match the request byte for byte; both sides are signed bytes,
                    // so the comparison is exact.
                    if ((wYear != receiveData[7]) || (wMonth != receiveData[6]) || (wDay != receiveData[5])) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Получены данные за другую дату", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    if (actionNumber == 4) {
                        if (dataCheckSum.checksum(receiveData1, (short) 248) != (short) (receiveData1[248] & 0xFF | (receiveData1[249] & 0xFF) << 8)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Ошибка контрольной суммы (1)!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        if (receiveData1[2] != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД (1) " + Integer.valueOf(receiveData1[2]), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        lRi = (short) ((receiveData1[4] & 0xFF) << 8 | receiveData1[3] & 0xFF);
                        if (lRi != pinTagT) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Получены данные другого измерения (1)", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        if ((wYear1 != receiveData1[7]) || (wMonth1 != receiveData1[6]) || (wDay1 != receiveData1[5])) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Получены данные за другую дату (1)", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }

                    float vl;
                    char pr;

                    //JSON - с данными за день
                    String allData = "{get_arc:\"" + "0" +
                            "\",year:" + String.valueOf(receiveData[7]) + ",month:" + String.valueOf(receiveData[6])
                            + ",day:" + String.valueOf(receiveData[5])
                            + ",count:1,tag:[" + lRi
                            + "],vls:[[";

                    //Получаем четверки байтов и собираем их в float, за ними байт признака
                    for (int jElement = 0; jElement < 48; jElement++) {
                        if ((jElement) > 0)
                            allData += ",";

                        // Records start at byte 8 and take 5 bytes each: a float, low byte first,
                        // then a status byte. Record 47 takes bytes 243 to 247, just before the
                        // checksum.
                        int recordOffset = jElement * 5;

                        vl = Float.intBitsToFloat((receiveData[recordOffset + 8] & 0xFF) |
                                (receiveData[recordOffset + 9] & 0xFF) << 8 |
                                (receiveData[recordOffset + 10] & 0xFF) << 16 |
                                (receiveData[recordOffset + 11] & 0xFF) << 24);

                        // A zero status byte becomes ' ', which the table code treats as usable;
                        // any other byte is used as its char.
                        pr = receiveData[recordOffset + 12] == 0 ? ' ' : (char) receiveData[recordOffset + 12];

                        // Values are written with five decimals, so the float is rounded in the
                        // JSON text.
                        allData += String.format(Locale.US, "{vl:%.5f,pr:\"%c\"}", vl, pr);
                    }

                    //Показания на начало суток
                    if (actionNumber == 4) {
                        // For action 4 a 49th element, index 48, is appended from bytes 243-247 of the second reply.
                        // The table builders treat index 48 as the start-of-day reading and check
                        // size() > 48 before reading it. Replies to other actions have exactly 48
                        // elements.
                        vl = Float.intBitsToFloat((receiveData1[243] & 0xFF) |
                                (receiveData1[244] & 0xFF) << 8 |
                                (receiveData1[245] & 0xFF) << 16 |
                                (receiveData1[246] & 0xFF) << 24);

                        Log.d("C12_Logs", "Показания=" + String.valueOf(vl) + " RI="+ lRi);

                        allData += String.format(Locale.US, ",{vl:%.5f,pr:\"%c\"}", vl, (receiveData1[247] == 0 ? ' ' : (char) receiveData1[247]));
                    }
                    allData += "]]}";
                    Log.d("C12_Logs", "JSON="+allData);

                    ArcData data = new Gson().fromJson(allData, ArcData.class);

                    // The code "0" from get_arc goes to ArcResult together with a label naming the
                    // reply kind; onResult routes on both, together with start and end.
                    final ArcResult result = new ArcResult(Integer.valueOf(data.getArcName()), (actionNumber == 4 ? "get_arc.4" : "get_arc.2"));

                    result.start = actionNumber;
                    result.end = currentPage;

                    String strObj = "GetArchive Cod=";
                    strObj += data.getArcName() + " " + data.getCount() + " count GetValArchive ";

                    result.text = strObj;

                    result.setArcData(data);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Передача результата в UI
                            ReceiveMessageActivity.this.onResult(result);
                        }
                    });
                } else {
                    // Startup step: after 500 ms the first real page request is made on the UI
                    // thread, once, because the flag is cleared here.
                    Log.d("C12_Logs", "Empty request");
                    if(initialRequestPending){
                        Thread.sleep(500);
                        initialRequestPending=false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestArchive(pager, pagePosition);
                            }
                        });
                    }
                }

            } catch ( final Exception ex) {
                // Any exception, such as a failed lookup, a connect timeout after 5 seconds, a
                // read error or a bad number in the query, closes the socket if it is open. It
                // then posts a result with code -1 and the exception message, which onResult shows
                // in a toast.
                if(socketConnected){
                    socketConnected=false;
                    try {
                        connectionSocket.close();
                    } catch (IOException closeError) {
                        // the socket is gone already
                    }
                }
                Log.d("C12_Logs", "Exception !!! "+ex.getMessage());
                final ArcResult result = new ArcResult();
                result.position = -1;
                result.start = actionNumber;
                result.end = currentPage;
                result.label = (actionNumber == 4 ? "get_arc.4" : "get_arc.2");
                result.text = ex.getMessage();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReceiveMessageActivity.this.onResult(result);
                    }
                });

            }
            Log.d("C12_Logs", "Connetion thread stopped");
        }
    }

    //Запуск потока для запросов
    public synchronized  int startRequest(int action, String urlRequest, ResultListener resultListener, int position, boolean connect, boolean disconnect) {
        // Starts one worker thread per call: action 8 goes to LegacyArchiveTask, actions 2, 4 and
        // 5 go to ArchiveFetchTask, and any other action starts nothing. It returns -1 on every
        // path, and the results reach onResult from the thread.
        if (action != 2) {
            if (action == 8) {
                new Thread(new LegacyArchiveTask(action, urlRequest, resultListener, position)).start();
                return -1;
            }
            if (action != 4 && action != 5) {
                return -1;
            }
        }
        new Thread(new ArchiveFetchTask(action, urlRequest, resultListener, position, connect, disconnect)).start();
        return -1;
    }

    //Поток для запроса тарифных показаний (пять тегов подряд)
    public class LegacyArchiveTask implements Runnable {
        /**
         * Fetches tariff readings for action 8. It opens one connection, registers, then sends
         * five requests for the consecutive tags starting at the query's tag, each reply's record
         * 47 giving one tariff's value and status. It builds five 48-record lists where only
         * record 47 holds data and the other records are 0 with status '?', which is all
         * fillTariffTable reads.
         */
        private Socket connectionSocket;
        private OutputStream writeStream;
        private InputStream readStream;
        /**
         * tariffValues and tariffStatus hold record 47 of each of the five replies, in tag order.
         */
        private float[] tariffValues = new float[5];
        private char[] tariffStatus = new char[5];
        // тип запроса
        private int actionNumber;
        // строка запроса
        private String requestText;
        private int currentPage;

        public LegacyArchiveTask(int action, String urlRequest, ResultListener resultListener, int position) {
            actionNumber = action;
            requestText = urlRequest;
            currentPage = position;
        }

        @Override
        public void run() {
            try {

                if (requestText.length()>0) {
                    // The buffer is larger than needed, since the loops stop at 250 bytes.
                    final byte[] receiveData = new byte [4096];
                    //Регистрация подключения
                    final byte ACTION_REGISTER=0x55;
                    final byte ACTION_REQUEST=0x56;

                    char[] packetPassword = ArchiveClient.getPassword().toCharArray();

                    byte[] sendLine = new byte [16];
                    sendLine [0] = (byte) ArchiveClient.getChannel(); //номер канала

                    InetAddress serverAddr = InetAddress.getByName(ArchiveClient.getInstance().getHost());
                    Log.d("C12_Logs", "Connecting... "+ArchiveClient.getInstance().getHost() +" "+ArchiveClient.getControlPort());

                    connectionSocket = new Socket();
                    Log.d("C12_Logs", "Socket");
                    connectionSocket.connect(new InetSocketAddress(serverAddr, ArchiveClient.getControlPort()), 5000);
                    socketConnected=true;
                    Log.d("C12_Logs", "Connect");
                    sendLine[1] = ACTION_REGISTER;//Регистрация

                    for(int jPass=0; jPass<ArchiveClient.getPassword().length(); jPass++)
                        sendLine[jPass+2] = (byte) packetPassword[jPass];

                    // Вычисляем контрольную сумму
                    short ctlCSUMM = new Crc16().checksum(sendLine, (short) 14);
                    sendLine[14] = (byte) (ctlCSUMM & 0xFF);
                    sendLine[15] = (byte) ((ctlCSUMM >> 8) & 0xFF);

                    //Отправляем запрос пакета
                    writeStream = connectionSocket.getOutputStream();
                    readStream = connectionSocket.getInputStream();
                    writeStream.write(sendLine, 0, 16);
                    writeStream.flush();
                    Log.d("C12_Logs", "Transmit");
                    // Получаем ответ
                    int len = 0;
                    // Reads until at least 5 bytes have arrived or the stream ends, then checks
                    // the registration status in byte 2.
                    do {
                        int lineSize = readStream.read(receiveData, len, receiveData.length - len);
                        if (lineSize == -1)
                            break;
                        len += lineSize;
                    } while (len < 5);

                    // Если код ошибки не равен 0 то выходим
                    if (receiveData[2] != 0 ) {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),  "Ошибка регистрации соединения с УСПД "+Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                            }
                        });

                        connectionSocket.close();
                        socketConnected=false;
                        Log.d("C12_Logs", "Disconnect");
                        return;
                    }

                    //Запрос архива
                    sendLine [1] = ACTION_REQUEST;

                    String[] parameters = requestText.split("\\&");
                    // pinTag starts at the query's tag and is raised after each reply; firstTag
                    // keeps the starting tag for the JSON tag list.
                    int pinTag = 0, parCount = 0, firstTag = 0;
                    byte wDay = 0, wMonth = 0, wYear = -1;
                    for(int jTag = 0; jTag<parameters.length; jTag++){
                        String[] keyValue=parameters[jTag].split("\\=");
                        if(keyValue.length == 2) {
                            if (keyValue[0].equals("year")) {
                                wYear = sendLine[6] = (byte) Integer.parseInt(keyValue[1]); //Год
                                parCount++;
                            } else if (keyValue[0].equals("mon")) {
                                wMonth = sendLine[5] = (byte) Integer.parseInt(keyValue[1]); //Месяц
                                parCount++;
                            } else if (keyValue[0].equals("day")) {
                                wDay = sendLine[4] = (byte) Integer.parseInt(keyValue[1]); //День
                                parCount++;
                            } else if (keyValue[0].equals("tag")) {
                                // Получаем номер тега
                                pinTag = (short) Integer.parseInt(keyValue[1]);
                                parCount++;
                                firstTag = pinTag;
                            }
                        }
                    }

                    // Exactly four keys are needed; a pktag key is not counted here.
                    if(parCount != 4) {
                        Log.d("C12_Logs", "Action="+actionNumber+" - ошибка в параметрах! " +   parCount + " " +  pinTag);
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Action="+actionNumber+" - ошибка в параметрах!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        connectionSocket.close();
                        socketConnected=false;
                        Log.d("C12_Logs", "Disconnect");
                        return;
                    }

                    //Пять тарифов запрашиваются последовательными тегами
                    for(int tariff=0; tariff<5; tariff++) {
                        sendLine[2] = (byte) (pinTag & 0xFF);
                        sendLine[3] = (byte) ((pinTag >> 8) & 0xFF);

                        // Вычисляем контрольную сумму
                        Crc16 checkSum = new Crc16();
                        short checkSUMM = checkSum.checksum(sendLine, (short) 14);
                        sendLine[14] = (byte) (checkSUMM & 0xFF);
                        sendLine[15] = (byte) ((checkSUMM >> 8) & 0xFF);

                        long startTime = System.currentTimeMillis();
                        writeStream.write(sendLine, 0, 16);
                        writeStream.flush();
                        // Получаем ответ
                        len = 0;
                        // Reads up to 250 bytes, each read appending to what has arrived. Below
                        // that size, reading goes on while fewer than 5 bytes are in or the status
                        // is 0. A nonzero status closes the socket and ends the task without an
                        // ArcResult.
                        while (true) {
                            int lineSize = readStream.read(receiveData, len, receiveData.length - len);
                            if (lineSize == -1)
                                break;
                            len += lineSize;

                            if (len >= 250)
                                break;

                            if (len < 5 || receiveData[2] == 0)
                                continue;

                            // A reply that stopped between 6 and 249 bytes with a nonzero status
                            // shows a plain notice; exactly 5 bytes shows the device's error code.
                            if (len != 5) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Принято 5", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                connectionSocket.close();
                                Log.d("C12_Logs", "Disconnect");
                                return;
                            }
                            if (receiveData[2] != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД " + Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                connectionSocket.close();
                                Log.d("C12_Logs", "Disconnect");
                                return;
                            }
                        }
                        Log.d("C12_Logs", "Request duration: " + (System.currentTimeMillis() - startTime) + "ms");

                        // Each reply is checked as in ArchiveFetchTask: checksum, status, tag and
                        // date. Any failure closes the socket and ends the task with a toast and
                        // no result.
                        if (checkSum.checksum(receiveData, (short) 248) != (short) ((receiveData[248] & 0xFF) | (receiveData[249] & 0xFF) << 8)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Ошибка контрольной суммы!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            connectionSocket.close();
                            return;
                        }
                        //Если степень достоверности не 0 - ошибка!
                        if (receiveData[2] != 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Принята ошибка из УСПД " + Integer.valueOf(receiveData[2]), Toast.LENGTH_SHORT).show();
                                }
                            });
                            connectionSocket.close();
                            return;
                        }
                        short lRi = (short) (((receiveData[4] & 0xFF) << 8) | (receiveData[3] & 0xFF));
                        if (lRi != pinTag) {
                            Log.d("C12_Logs", "RI=" + lRi + " RI_REQ=" + pinTag);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Получены данные другого измерения!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            connectionSocket.close();
                            return;
                        }

                        if ((wYear != receiveData[7]) || (wMonth != receiveData[6]) || (wDay != receiveData[5])) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Получены данные за другую дату", Toast.LENGTH_SHORT).show();
                                }
                            });
                            connectionSocket.close();
                            return;
                        }

                        //Показания тарифа и признак
                        tariffValues[tariff] = Float.intBitsToFloat((receiveData[243] & 0xFF) |
                                (receiveData[244] & 0xFF) << 8 |
                                (receiveData[245] & 0xFF) << 16 |
                                (receiveData[246] & 0xFF) << 24);
                        tariffStatus[tariff] = (char) receiveData[247];
                        pinTag++;
                        pinTag = (short) pinTag;
                    }
                    // The socket closes after all five replies. The JSON date comes from the last
                    // reply, which passed the date check.
                    connectionSocket.close();

                    //JSON - с данными по тарифам
                    String allData = "{get_arc:\"" + "0" +
                            "\",year:" + String.valueOf(receiveData[7]) + ",month:" + String.valueOf(receiveData[6])
                            + ",day:" + String.valueOf(receiveData[5])
                            + ",count:1,tag:[" + firstTag + "," + (firstTag + 1) + "," + (firstTag + 2)
                            + "," + (firstTag + 3) + "," + (firstTag + 4) + "],vls:[";

                    // Each tariff adds a list of 48 records. Lists after the first are preceded by
                    // a comma, giving vls:[[...],[...],[...],[...],[...]].
                    for (int tariff = 0; tariff < 5; tariff++) {
                        String tariffData = allData + (tariff == 0 ? "[" : ",[");
                        for (int jElement = 0; jElement < 48; jElement++) {
                            if (jElement > 0)
                                tariffData += ",";
                            float vl = 0.0F;
                            char pr = '?';
                            if (jElement == 47) {
                                vl = tariffValues[tariff];
                                pr = tariffStatus[tariff];
                            }
                            // A zero status byte is shown as ' ', as in ArchiveFetchTask.
                            if (pr == '\0') {
                                pr = ' ';
                            }
                            tariffData += String.format(Locale.US, "{vl:%.5f,pr:\"%c\"}", vl, pr);
                        }
                        allData = tariffData + "]";
                    }
                    allData += "]}";
                    Log.d("C12_Logs", "JSON="+allData);

                    ArcData data = new Gson().fromJson(allData, ArcData.class);

                    // Always labelled get_arc.2; with start 8, onResult sends it to the tariff
                    // branch.
                    final ArcResult result = new ArcResult(Integer.valueOf(data.getArcName()), "get_arc.2");

                    result.start = actionNumber;
                    result.end = currentPage;

                    String strObj = "GetArchive Cod=";
                    strObj += data.getArcName() + " " + data.getCount() + " count GetValArchive ";

                    result.text = strObj;

                    result.setArcData(data);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Передача результата в UI
                            ReceiveMessageActivity.this.onResult(result);
                        }
                    });
                } else {
                    Log.d("C12_Logs", "Empty request");
                    if(initialRequestPending){
                        Thread.sleep(500);
                        initialRequestPending=false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestArchive(pager, pagePosition);
                            }
                        });
                    }
                }

            } catch ( final Exception ex) {
                if(socketConnected){
                    socketConnected=false;
                    try {
                        connectionSocket.close();
                    } catch (IOException closeError) {
                        // the socket is gone already
                    }
                }
                Log.d("C12_Logs", "Exception !!! "+ex.getMessage());
                final ArcResult result = new ArcResult();
                result.position = -1;
                result.start = actionNumber;
                result.end = currentPage;
                result.label = "get_arc.2";
                result.text = ex.getMessage();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReceiveMessageActivity.this.onResult(result);
                    }
                });

            }
            Log.d("C12_Logs", "Connetion thread stopped");
        }

    }

    /**
     * Adds a small grey indeterminate spinner, centred in the page's tableLayout view, while a
     * request is pending. Each call creates a new bar, and the field keeps only the latest one.
     */
    public void createProgressBar(View dView){

        if(progressBar != null) {
            dView.getVisibility();
        }
        progressBar = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);

        LinearLayout layout = (LinearLayout) dView.findViewById(R.id.tableLayout);
        layout.setGravity(Gravity.CENTER);

        //Цвет крутилки
        int color = Color.parseColor("#BBBBBB");
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        layout.addView(progressBar, params);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Click handler: opens a date picker at the selected date. On a choice it stores and shows the
     * date, computes the previous date from it, and requests the current page again.
     */
    public void onClickDone(View v){
        DatePickerDialog.OnDateSetListener odsListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // The picker's month is 0-based, so March arrives as 2 and is stored as 3; the
                // dialog below opens with the stored month minus 1.
                ItemDatabase.getInstance(getApplicationContext()).setDate(year,month+1,dayOfMonth);
                String day = String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());
                if(day.length() < 2) day = "0" + day;
                String months = String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth());
                if(months.length() < 2) months = "0" + months;

                Toast.makeText(getApplicationContext(),"Выбрана дата: "+day + "."+
                        months+"." + String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()),Toast.LENGTH_SHORT).show();
                ItemDatabase.getInstance(getApplicationContext()).computePreviousDate(
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedDay(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()
                );

                requestArchive(pager, pagePosition);
            }

        };
        DatePickerDialog dateDialog = new DatePickerDialog(this,odsListener,
                ItemDatabase.getInstance(getApplicationContext()).getSelectedYear(),
                ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth()-1,
                ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());
        dateDialog.show();

    }

    /**
     * Reads the form name and position from the intent. Positions -101 and -102 only start a read
     * or a write of the form configuration and leave the pager unset. Otherwise it loads the form,
     * counts its columns, and sets up the pager, whose page changes reset the daily counters and
     * call requestArchive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        itemName = intent.getStringExtra("Item_name");

        Log.d("C12_Logs", "NAME="+itemName+" POS="+intent.getStringExtra("Item_position"));
        // The extra must hold a decimal integer; an absent or non-numeric value throws here.
        itemPosition=Integer.valueOf(intent.getStringExtra("Item_position"));

        if(itemPosition == -101) {
            // Configuration read: onResult's read_cfg branch handles the reply and opens
            // CreateMessageActivity.
            ArchiveClient.dispatch(101, "", ReceiveMessageActivity.this::onResult, -101);
            return;
        }

        if(itemPosition == -102) {
            // Configuration write: the local forms are serialised to JSON and sent with action
            // 102.
            String itemsJson = ItemDatabase.buildItemsJson(getApplicationContext());

            Log.d("C12_Logs", "Action 102="+itemsJson);

            ArchiveClient.dispatch(102, itemsJson, ReceiveMessageActivity.this::onResult, -102);

            return;
        }

        //Заголовок окна
        actionBar.setTitle(R.string.view_forms);

        Log.d("C12_Logs", "Create Receive");
        // Set again on each creation, so the startup exchange produces one first page request.
        initialRequestPending=true;

        formConfig = new AppState();

        // Получаем форму по имени
        formConfig = ItemDatabase.getItemByName(getApplicationContext(), itemName);

        ItemDatabase.getInstance(getApplicationContext());
        // One page per column of the form.
        pageCount = ItemDatabase.countColumns(getApplicationContext(), formConfig.getItemId());

        if(pageCount == 0) {
            Toast.makeText(getApplicationContext(), "Нет страниц для отображения", Toast.LENGTH_SHORT).show();
            return;
        }

        adapter = new ArchivePagerAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps every page's fragment alive, so switching pages does not recreate the views that
        // hold drawn tables.
        pager.setOffscreenPageLimit(pageCount);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            // position - порядок показа фрагмента
            @Override
            public void onPageSelected(final int position) {
                adapter.notifyDataSetChanged();
                final DataFragment fragment =
                        (DataFragment) adapter.instantiateItem(pager, position);

                Log.d("C12_Logs", "Page Selected "+position);
                // A page change starts a fresh request for that page; resetting the counters makes
                // a daily page start at day 1.
                pagePosition = position;
                rowCount=0; dayNumCount =0;

                if(!requestArchive(pager,pagePosition))
                    Toast.makeText(getApplicationContext(), "Ошибка формирования запроса данных!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_table, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //Обработчик событий на кнопках Action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Computes the same access code as checkPasswordThen. The edit-columns and delete-columns
        // screens open directly when the stored status already equals it, and through the password
        // dialog otherwise.
        String pass = ArchiveClient.getPassword();
        String buffer = new StringBuffer(pass).reverse().toString();
        int intVal = ArchiveClient.getControlPort()+1;
        String tPassword = buffer + String.valueOf(intVal);

        switch (item.getItemId()) {
            case R.id.action_change_date:
            { // Задаем дату архива

                DatePickerDialog.OnDateSetListener listener= new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
                        ItemDatabase.getInstance(getApplicationContext()).setDate(selectedYear,selectedMonth+1,selectedDay);
                        String day = String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());
                        if(day.length() < 2) day = "0" + day;
                        String months = String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth());
                        if(months.length() < 2) months = "0" + months;
                        Toast.makeText(getApplicationContext(),"Выбрана дата: "+day + "."+
                                months+"." + String.valueOf( ItemDatabase.getInstance(getApplicationContext()).getSelectedYear()),Toast.LENGTH_SHORT).show();

                        // This date path resets the counters, so a daily page starts the new month
                        // at day 1.
                        rowCount=0; dayNumCount =0;
                        requestArchive(pager, pagePosition);
                    }
                };

                DatePickerDialog dateDialog = new DatePickerDialog(this,listener,
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedYear(),
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth()-1,
                        ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());
                dateDialog.show();
                break;
            }

            case R.id.action_erase_password:

                // Clearing the stored code makes the next column edit or delete ask for it again.
                ItemDatabase.getInstance(getApplicationContext()).status="";

                Toast.makeText(getApplicationContext(), R.string.password_erased, Toast.LENGTH_SHORT).show();
                break;
            // Действия со столбцами
            case R.id.action_edit_columns:
                Intent editIntent = new Intent(this,  EditColumns.class);
                // The form id and page count are passed as strings.
                editIntent.putExtra("Item", String.valueOf(formConfig.getItemId()));
                editIntent.putExtra("Page_Count", String.valueOf(pageCount));

                if(ItemDatabase.getInstance(getApplicationContext()).status.equals( tPassword))
                    startActivity(editIntent);
                else
                    checkPasswordThen(editIntent);
                break;

            case R.id.action_delete_columns:
                Intent intent = new Intent(this, DeleteColumn.class);
                intent.putExtra("Item", String.valueOf(formConfig.getItemId()));

                if(ItemDatabase.getInstance(getApplicationContext()).status.equals( tPassword))
                    startActivity(intent);
                else
                    checkPasswordThen(intent);
                break;

            case R.id.action_read_forms_config:

                AlertDialog.Builder convert = new AlertDialog.Builder(ReceiveMessageActivity.this);
                convert.setMessage("Прочитать настройки форм из УСПД?");
                convert.setTitle(R.string.forms_config);

                convert.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) { //функция при нажатии кнопки ДА

                        // The read is sent with page 0; onResult's read_cfg branch imports the
                        // forms and opens CreateMessageActivity.
                        ArchiveClient.dispatch(101, "", ReceiveMessageActivity.this::onResult, 0);

                        dialog.dismiss();
                    }
                });
                convert.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() { // функция при нажатии кнопки НЕТ
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDP = convert.create();
                alertDP.show();

                break;
            case R.id.action_save_forms_config:

                AlertDialog.Builder backConvert = new AlertDialog.Builder(ReceiveMessageActivity.this);
                backConvert.setMessage("Записать настройки форм в УСПД?");
                backConvert.setTitle(R.string.forms_config);

                backConvert.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) { //функция при нажатии кнопки ДА

                        String itemsJson = ItemDatabase.buildItemsJson(getApplicationContext());
                        Log.d("C12_Logs", itemsJson);

                        // The write is sent with page 0; the save_cfg result opens
                        // CreateMessageActivity and shows a notice.
                        ArchiveClient.dispatch(102, itemsJson, ReceiveMessageActivity.this::onResult, 0);

                        dialog.dismiss();
                    }
                });
                backConvert.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() { // функция при нажатии кнопки НЕТ
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog backAlertDP = backConvert.create();
                backAlertDP.show();

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    //Обработчик событий при обновлении таблиц
    public void onRefreshClickDone(View v){

        // Refreshes the current page. A meter page (type 3) sends action 7 with req=0 and sets
        // waitingResponse, so the first confirmation starts the polling timer. Other pages reset
        // the counters and repeat their archive request.
        Toast.makeText(getApplicationContext(), R.string.update_data, Toast.LENGTH_SHORT).show();
        if(getSupportFragmentManager().getFragments().size() <=0)return;
        DataFragment fragment = (DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
        fragment.tableView.removeAllViews();

        if(fragment.colType == 3){
            requestUrl = "&obj="+String.valueOf(fragment.obj)+"&dev="+String.valueOf(fragment.dev)+"&req=0";
            Log.d("C12_Logs", "Type 3 Refresh Request="+requestUrl );
            rowCount=0;

            // Marks that the next action 7 confirmation should start polling.
            waitingResponse = true;

            ArchiveClient.dispatch(7, requestUrl, ReceiveMessageActivity.this::onResult, pagePosition);
        }else {
            rowCount=0; dayNumCount =0;
            requestArchive(pager, pagePosition);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Resets the daily counters and running values each time the screen comes back, then requests
     * the current page unless the screen was opened for a configuration read or write. Right after
     * onCreate no fragments exist yet, so this call sends the startup request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ItemDatabase.getInstance(this).pushConfig(this);

        Log.d("C12_Logs", "Resume Receive");

        dayNumCount =0;
        rowCount=0;
        prevDayValue=0;
        dayStartValue=0;
        prevStatus=" ";
        maxInfo="";

        if((itemPosition != -101) && (itemPosition != -102) ) {
            requestArchive(pager, pagePosition);
        }
    }

    //Обработчик результатов
    @Override
    public void onResult(final ArcResult result) {
        // Handles the results of ArchiveClient.dispatch and of the worker tasks, which post theirs
        // to the UI thread. The code in result.position picks the branch: 13 asks for login, 0 is
        // success and is routed by label and action (start), and for page data the page (end) must
        // equal pagePosition. Action 7 results with another code carry the polling state, -1 and
        // positive codes show an error toast, and other negative codes are dropped.
        Toast notOtherTag;
        int fPosition = result.position;
        String msg;
        DataFragment fragment;

        Log.d("C12_Logs", "Action="+ result.start + " COD=" + result.position + " pPos="+pagePosition);

        // This is the result right after a login request. The flag clears, and a code 0 repeats
        // the interrupted request for the page, or the configuration read or write when
        // pagePosition is -101 or -102. The result then still goes through the branches below.
        if(reAuthPending) {
            Log.d("C12_Logs", "Again Session. PagePosition=" + pagePosition);

            reAuthPending = false;
            //После успешного входа повторяем прерванный запрос
            if (result.position == 0) {
                if(pagePosition == -101) {
                    ArchiveClient.dispatch(101, "", ReceiveMessageActivity.this::onResult, -101);
                } else if(pagePosition == -102) {
                    String itemsJson = ItemDatabase.buildItemsJson(getApplicationContext());
                    Log.d("C12_Logs", "After login request="+itemsJson);

                    ArchiveClient.dispatch(102, itemsJson, ReceiveMessageActivity.this::onResult, -102);
                } else {
                    rowCount=0;
                    dayNumCount =0;
                    requestArchive(pager, pagePosition);
                }
            }
        }

        // Требуется вход в систему
        if(fPosition == 13){
            // Code 13 means login is needed: a toast names the server and user, the CheckUser
            // action is sent, and the reAuthPending step above handles that action's result.
            Toast.makeText(getApplicationContext(), ArchiveClient.getInstance().getBaseUrl()+ " \""+ArchiveClient.getInstance().getUser()+"\" - вход в систему", Toast.LENGTH_SHORT).show();

            reAuthPending=true;

            // Configuration actions (101 and 102) store their number in pagePosition so that the
            // retry knows which one to repeat.
            if(result.start > 100) {
                if(result.start == 101) pagePosition = -101;
                if(result.start == 102) pagePosition = -102;
                Log.d("C12_Logs", "Change Position=" + pagePosition);
            }

            ArchiveClient.dispatch(getResources().getInteger(R.integer.CheckUser), "", ReceiveMessageActivity.this::onResult, pagePosition);
            return;
        }

        if(fPosition == 0 ) {

            // get_c12name answers the startup action 0 of device type 0 and makes the first page
            // request, once.
            if (result.label == "get_c12name") {
                rowCount = 0;
                dayNumCount = 0;

                getSupportActionBar();
                if(!initialRequestPending) return;
                Log.d("C12_Logs", "After get_c12name requestArc");
                initialRequestPending=false;
                requestArchive(pager, pagePosition);
                return;
            }

            // Action 2 replies, for types 0 and 4 and for device type 0 tariffs, are drawn only
            // for the page being shown and only when the first tag matches.
            if( (result.label == "get_arc.2") && (result.start == 2) && (result.end == pagePosition)){
                rowCount=0;dayNumCount =0;
                if (lastTag == result.arcData.getTags().get(0)) {
                    fragment=(DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                    showArchiveData( getApplicationContext(), fragment, pager, result);
                    return;
                }
                notOtherTag = Toast.makeText(getApplicationContext(), R.string.DATA_FROM_ANOTHER_PAGE, Toast.LENGTH_SHORT);
                notOtherTag.show();
                return;
            }

            //Для получасовых
            if( (result.label == "get_arc.4") && (result.start == 4) && (result.end == pagePosition)){
                // Action 4 serves both hourly pages and day 1 of a daily series.
                fragment = (DataFragment)getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                // Daily series: draw day 1, then requestArchive asks for day 2. A reply for
                // another tag is dropped without a message.
                if(fragment.colType == 2) {
                    if ( (result.end != pagePosition) ||
                            ((lastTag != result.arcData.getTags().get(0)) &&
                            (lastPkTag != result.arcData.getTags().get(0)))
                            ) {
                        return;
                    }
                    Log.d("C12_Logs", "GET ARC 4 Compare Act 5 "+lastTag+" and "+ String.valueOf(result.arcData.getTags().get(0)));

                    showArchiveData(getApplicationContext(), fragment, pager, result);
                    requestArchive(pager, pagePosition);
                    return;
                }

                // Hourly pages: the counters reset, then the reply is drawn if it belongs to this
                // page and tag.
                rowCount=0; dayNumCount =0;
                if ((result.end == pagePosition) &&
                        ((lastTag == result.arcData.getTags().get(0)) ||
                                (lastPkTag == result.arcData.getTags().get(0)))
                ) {
                    Log.d("C12_Logs",
                            "GET ARC 4 Compare "+lastTag+" and "+ String.valueOf(result.arcData.getTags().get(0)));

                    showArchiveData(getApplicationContext(), fragment, pager, result);
                    return;
                }
                Log.d("C12_Logs",
                        "GET ARC 4 Page="+pagePosition+" "+result.end+" "+lastTag+" "+ String.valueOf(result.arcData.getTags().get(0)));

                notOtherTag = Toast.makeText(getApplicationContext(), R.string.DATA_FROM_ANOTHER_PAGE, Toast.LENGTH_SHORT);
                notOtherTag.show();
                return;
            }

            //Дневные показания по дням
            if( (result.label == "get_arc.2") && (result.start == 5)){
                // Action 5 replies are the later days of a daily series, and each drawn day leads
                // to the next request. A mismatch resets the counters, which ends the series.
                fragment=(DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                if(fragment.colType != 2){
                    return;
                }
                if (result.end == pagePosition &&
                        (lastTag == result.arcData.getTags().get(0))
                        ) {
                    showArchiveData( getApplicationContext(), fragment, pager, result);
                    //Следующий день
                    requestArchive(pager, pagePosition);

                    return;
                }
                rowCount=0;dayNumCount =0;
                notOtherTag = Toast.makeText(getApplicationContext(), R.string.DATA_FROM_ANOTHER_PAGE, Toast.LENGTH_SHORT);
                notOtherTag.show();
                return;
            }

            //Данные со счетчика
            if( (result.label == "read_inst_vals_str") && (result.start == 6)){
                // Meter values from action 6 are drawn on the current page; for another page only
                // a toast is shown.
                rowCount=0;dayNumCount =0;
                Log.d("C12_Logs", "After read_inst_vals_str");
                if ( (result.end == pagePosition) ){
                    fragment = (DataFragment)getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                    showArchiveData(getApplicationContext(), fragment, pager, result);
                    return;
                }

                notOtherTag = Toast.makeText(getApplicationContext(), R.string.DATA_FROM_ANOTHER_PAGE, Toast.LENGTH_SHORT);
                notOtherTag.show();
                return;
            }

            //Приходит подтверждение приема запроса по 7 действию
            if( (result.label == "get_inst_vals") && (result.start == 7)){
                // Action 7 confirmation: a confirmation for another page stops the polling.
                rowCount=0;dayNumCount =0;

                if ( (result.end != pagePosition) ){
                    Log.d("C12_Logs", "Timer cancel");
                    waitingResponse=false;

                    // no timer yet when the page changed before the first confirmation
                    if (timer != null) timer.cancel();
                    return;
                }

                String requestedIndex =  result.text;
                // Logs the second-to-last character of the text, so the text must have at least
                // two characters.
                Log.d("C12_Logs", "Request "+ requestedIndex.substring(requestedIndex.length()-2,result.text.length()-1));

                fragment = (DataFragment)getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                View parentView = fragment.rootView;
                TextView label = (TextView) parentView.findViewById(R.id.dateSubTitle);

                // First confirmation after a refresh: polling starts with one tick in 5 seconds.
                if(waitingResponse) {
                    waitingResponse=false;
                    timerTicks=0;
                    label.setText("Запрос отправлен, ожидайте...");
                    // Проверка выполнения через 5 сек
                    timer = new Timer();
                    timer.schedule(new RefreshTimerTask(), 5000);
                    Log.d("C12_Logs", "Timer "+timerTicks);
                    timerTicks++;

                    return;
                }
                // A confirmation while not waiting, as after a poll, stops the timer and reads the
                // meter's values with action 6.
                Log.d("C12_Logs", "Timer cancel");
                timer.cancel();

                requestUrl = "&obj="+String.valueOf(fragment.obj)+"&dev="+String.valueOf(fragment.dev);
                Log.d("C12_Logs", "Type 3 Request="+requestUrl );
                ArchiveClient.dispatch(6, requestUrl, ReceiveMessageActivity.this::onResult, pagePosition);

                return;
            }

            //Тарифы
            if( (result.label == "get_arc.2") && (result.start == 8) && (result.end == pagePosition)){
                rowCount=0;dayNumCount =0;

                if (lastTag == result.arcData.getTags().get(0)) {
                    fragment=(DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                    showArchiveData( getApplicationContext(), fragment, pager, result);
                    return;
                }
                notOtherTag = Toast.makeText(getApplicationContext(), R.string.DATA_FROM_ANOTHER_PAGE, Toast.LENGTH_SHORT);
                notOtherTag.show();
                return;
            }

            if( (result.label == "read_cfg") && (result.start == 101)){
                // Configuration read: pagePosition goes back to -1, the forms are imported, the
                // next version is applied, and CreateMessageActivity opens.
                pagePosition = -1;
                Toast.makeText(getApplicationContext(), "Приняты настройки форм из УСПД", Toast.LENGTH_SHORT).show();
                ItemDatabase.importItems(getApplicationContext(), result.call.getItems());
                ItemDatabase.applyNextVersion();

                Toast.makeText(getApplicationContext(), "Вернуться к старым настройкам форм:\n[Меню] -> [Восстановить формы]", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), CreateMessageActivity.class);
                intent.putExtra("Item_parameter", "New Configuration from USPD");
                startActivity(intent);
                return;
            }

            //Записали данные
            if( (result.label == "save_cfg") && (result.start == 102)){
                // Configuration write confirmed: CreateMessageActivity opens and a notice is
                // shown.
                pagePosition = -1;
                String name = "Save Configuration USPD";
                Intent intent = new Intent(getApplicationContext(), CreateMessageActivity.class);
                intent.putExtra("Item_parameter", name);
                startActivity(intent);

                Toast.makeText(getApplicationContext(), "Настройки форм отправлены в УСПД", Toast.LENGTH_SHORT).show();
            }

            // Any other code-0 result is ignored.
            return;
        }

        // Данные для таймера
        if(result.start == 7) {
            // Action 7 results with a nonzero code carry the polling state.
            Log.d("C12_Logs", "Action SEVEN " + timerTicks);

            if (result.end == pagePosition) {
                fragment = (DataFragment)getSupportFragmentManager().getFragments().get(pager.getCurrentItem());
                View parentView = fragment.rootView;
                TextView label = (TextView) parentView.findViewById(R.id.dateSubTitle);

                // Code 8 means the request was not accepted. Code -5 means it is still pending, so
                // the next tick goes on the same Timer. Any other code stops the timer and shows
                // the code.
                if (result.position == 8)
                    label.setText("Запрос данных в C12 не принят");
                else if (result.position == -5)
                {
                    timer.schedule(new RefreshTimerTask(), 5000);
                    label.setText("Проверка выполнения запроса " + timerTicks + " ...");
                    Log.d("C12_Logs", "Timer " + timerTicks);
                    timerTicks++;
                    return;
                }
                else {
                    Log.d("C12_Logs", "Timer cancel");
                    if (timer != null) timer.cancel();
                    label.setText("Ответ на запрос данных с прибора учета " + result.position);
                }
                return;
            }

            // A result for another page stops the polling.
            Log.d("C12_Logs", "Timer cancel");
            waitingResponse=false;
            if (timer != null) timer.cancel();
            return;
        }

        // Code -1 comes from a worker's exception, and its message is shown.
        if(fPosition == -1){
            rowCount=0;dayNumCount =0;
            Context context = getApplicationContext();
            Toast.makeText(context, "Ошибка приема данных: "+ result.text, Toast.LENGTH_SHORT).show();
            return;
        }

        //Если данные не приняты (код 10)
        if( (result.position == 10) && (result.start == 6)){
            rowCount=0;dayNumCount =0;
            if (result.end == pagePosition)
                ((TextView) ((DataFragment) getSupportFragmentManager().getFragments().get(pager.getCurrentItem())).rootView.findViewById(R.id.dateSubTitle)).setText("Нет данных с этого прибора учета");

            msg="Нет такой информации";Context context = getApplicationContext();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Other negative codes are dropped; positive ones show an error toast with the result's
        // text.
        if(fPosition <= 0) return;

        Context context = getApplicationContext();
        Toast.makeText(context, "Ошибка приема данных: "+ result.text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // stops the polling of a meter's values
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

    }
}
