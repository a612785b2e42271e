/*
 * Turns one spoken phrase into a calendar-event or alarm intent. onCreate derives an AES key and
 * IV from the SHA-1 of the app's signing certificate, and initViews then decrypts the word lists
 * that the parsers match against, so loadSignatureHash must run before any decryptString call. A
 * button or the saved auto-start mode sets pendingAction to 1 (calendar) or 2 (alarm) and opens
 * showVoiceDialog. onResults stores the first candidate in recognizedText, and
 * processRecognizedText picks a parser by device language. The parsers share their results through
 * fields such as targetMonth, targetDay, dayOffset and hourOfDay, and handleChineseCommand falls
 * back to handleEnglishCommand for relative times.
 */
package com.ralrilix.voicecalendar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrilix.voicecalendar.data.ActionRecorder;
import com.ralrilix.voicecalendar.data.SettingDao;
import com.ralrilix.voicecalendar.data.SettingRecord;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MainActivity extends AppCompatActivity implements RecognitionListener {

    /**
     * Static, so they outlive this instance. Every path that calls actionRecorder.saveAction
     * assigns both first. recordTime is the current epoch milliseconds as text. scheduleTime is
     * the event start in epoch milliseconds for calendar events, an unpadded "hour:minute" for
     * alarms (7 and 5 give "7:5"), or "Null" when handleEnglishCommand finds no time.
     */
    public static String recordTime = "";
    public static String scheduleTime = "";
    /**
     * Holds only the first recognizer candidate, and every parser reads it directly instead of
     * taking a parameter. processRecognizedText sets it to null through clearRecognizedText when
     * the device language is not supported.
     */
    public static String recognizedText = "";
    /**
     * Set from Locale.getDefault() on each result, so the parser is chosen by the device language,
     * not by what the recognizer heard.
     */
    public static String languageCode;
    /**
     * Filled in initViews by splitting decrypted resource strings on delimiter.
     */
    public static String[] aiWordsA;
    public static String[] aiWordsB;
    /**
     * Read in onCreate before initViews runs, because initViews stores it in the first
     * SettingRecord it inserts.
     */
    public static String androidId = "";
    /**
     * loadSignatureHash cuts aesKey and aesIv from certHash, and charsetName comes from
     * R.string.strCode. decryptString needs all three, so until onCreate has set them it returns
     * its input unchanged. delimiter splits the decrypted list strings in initViews.
     */
    private String certHash, aesIv, aesKey, charsetName, delimiter;
    private Button openCalendarButton, addCalendarButton, addAlarmButton;
    private View sttOverlayView;
    private AlertDialog sttDialog;
    private Intent speechIntent;
    /**
     * Re-read at the start of each parser. eventMimeType is the type of the ACTION_EDIT intent,
     * and eventExtraKey is the extra under which recognizedText is sent.
     */
    private String eventMimeType, eventExtraKey;
    //日期轉換
    private int parseResultType, dayOffset, hourOfDay, minuteOfHour, targetYear, targetMonth, targetDay;
    /**
     * Clock markers for hour parsing; clockWordC is tried before clockWordA. If clockWordD (or
     * clockWordB, for A) starts at the same index as its partner, the minute becomes 30.
     * minuteWord marks an explicit minute count after the marker.
     */
    private String clockWordA, clockWordB, clockWordC, clockWordD, minuteWord;
    //menu
    private ViewGroup showMenuLayout;
    /**
     * handleChineseCommand lists these in this order as clockWords. The first one found before the
     * clock marker decides, and only the last three add 12 to an hour of 11 or less.
     */
    private String morningWordA, morningWordB, morningWordC, noonWord, afternoonWordA, afternoonWordB, afternoonWordC;
    private ViewGroup hideMenuLayout;
    private ImageView menuUpButton;
    /**
     * Lists split on delimiter. A match with nextNextWeekWords sets weekBase to 14; otherwise a
     * match with nextWeekWords sets 7.
     */
    private String[] nextWeekWords, nextNextWeekWords;
    private ImageView menuDownButton;
    /**
     * Separator for the timeWords and numberWords lists read by handleEnglishCommand.
     */
    private String listSeparator;
    /**
     * Days added for a week prefix: 0, 7 or 14. It is reset at the start of handleChineseCommand
     * and used only by the weekday branches.
     */
    private int weekBase = 0;
    /**
     * Lists for handleEnglishCommand. timeWordsA, B, C and D pick the match type, and E only
     * splits hours from minutes in type 4. The numberWords lists turn text into amounts: entry i
     * stands for 60 - i, except in numberWordsC, where any entry stands for 2.
     */
    private String timeWordsA, timeWordsB, timeWordsC, timeWordsD, timeWordsE, numberWordsA, numberWordsB, numberWordsC;
    /**
     * -1 means not found. They start as offsets from now, and the alarm path overwrites them with
     * the absolute hour and minute.
     */
    private int alarmHourOffset, alarmMinuteOffset;
    /**
     * Matched with contains against the device language code in processRecognizedText.
     */
    private String zhLanguageCode, enLanguageCode;
    /**
     * Stores one row with id 1. Its mode is "0" (no auto start), "1" (listen for a calendar event
     * on start) or "2" (listen for an alarm on start).
     */
    private SettingDao settingDao;
    private ActionRecorder actionRecorder;
    private AdView adView;
    private Switch autoCalendarSwitch, autoAlarmSwitch;
    /**
     * Chosen action: 1 is a calendar event and 2 an alarm. handleChineseCommand reads it when the
     * result arrives, and a value of 0 there shows the system-error notice.
     */
    private int pendingAction = 0;
    /**
     * Each startSpeechRecognition creates a new recognizer, and onResults, onError or onDestroy
     * destroys it.
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * Becomes 1 once the dialog's Cancel is pressed, so a result that still arrives is dropped in
     * onResults. It is reset to 0 whenever listening starts.
     */
    private int cancelFlag = 0;
    /**
     * Created during construction on the main thread, so runnables posted by showToast run there.
     */
    private Handler mainHandler = new Handler();
    private void clearRecognizedText() { recognizedText = null; }
    /**
     * Dismisses only a visible dialog, so calling it after the user already closed the dialog does
     * nothing.
     */
    private void dismissSttDialog() { if (sttDialog.isShowing()) sttDialog.dismiss(); }
    //AES256解碼
    private static byte[] aesDecrypt(byte[] ivBytes, byte[] encryptionKey, byte[] text) {
        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec keySpec = new SecretKeySpec(encryptionKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            return cipher.doFinal(text);
        } catch (Exception e) { return null; }
    }
    /**
     * Keeps only the ASCII digits of input and parses them. Unit 0 writes targetMonth, unit 1
     * writes targetDay, and any other unit writes nothing. With no digit the field becomes -1:
     * "x12" gives 12 and "ab" gives -1.
     */
    private void parseNumberInto(String input, int unit) {
        input = input.trim();
        String parsed = "";
        if (input != null && !"".equals(input)) {
            for (int i=0; i <= input.length()-1; i++) {
                if (input.charAt(i) >= '0' && input.charAt(i) <= '9') parsed += input.charAt(i);
            }
        }
        if (unit == 0) targetMonth = parsed != "" ? Integer.parseInt(parsed) : -1;
        else if (unit == 1) targetDay = parsed != "" ? Integer.parseInt(parsed) : -1;
    }
    /**
     * Adds an all-day event for targetMonth, which the caller must set, on a day found in
     * recognizedText from an English ordinal. Nothing happens if either value ends up -1.
     */
    private void addDatedCalendarEvent(String input) {
        parseResultType = 0;
        String[] day = new String[] {" 1st"," 2nd", " 3rd", " 4th", " 5th", " 6th", " 7th", " 8th", " 9th", " 10th", " 11th", " 12th", " 13th", " 14th", " 15th", " 16th", " 17th", " 18th", " 19th", " 20th", " 21st", " 22nd", " 23rd", " 24th", " 25th", " 26th", " 27th", " 28th", " 29th", " 30th"," 31st"};
        // Ordinals are tried from " 1st" to " 31st", and the first hit in list order stops the
        // loop. The leading space keeps " 1st" from matching inside " 21st". A miss on every entry
        // leaves targetDay at -1.
        for (int k = 0; k<= day.length-1; k++) {
            if (recognizedText.contains(day[k])) {
                targetDay = k+1;
                break;
            } else targetDay = -1;
        }
        if (targetMonth != -1 && targetDay != -1) {
            SimpleDateFormat simpleDateFormatA = new SimpleDateFormat("yyyy");
            SimpleDateFormat simpleDateFormatB = new SimpleDateFormat("yyyy-MM-dd");
            // Builds the date in the current year for the comparison. Month 3 and day 7 give
            // "<year>-3-7", which the "yyyy-MM-dd" parse still reads. Parsing is lenient by
            // default, so a day past the month's end rolls into the next month.
            String dateA = simpleDateFormatA.format(new Date().getTime()) + "-" + targetMonth + "-" + targetDay;
            targetYear = Integer.parseInt(simpleDateFormatA.format(new Date().getTime()));
            try {
                // The date is compared as midnight against today's midnight, so this year's date
                // moves to next year once it has passed. Today stays this year.
                if (simpleDateFormatB.parse(dateA).compareTo(simpleDateFormatB.parse(simpleDateFormatB.format(new Date()))) < 0) targetYear += 1;
                Intent intent = new Intent(Intent.ACTION_EDIT).setType(eventMimeType).putExtra(eventExtraKey, recognizedText).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                Calendar beginCalendar = Calendar.getInstance();
                // Calendar months are zero-based, hence targetMonth - 1. Hour and minute stay at
                // the current time, and begin and end are the same instant because the event is
                // all-day.
                beginCalendar.set(targetYear, targetMonth - 1, targetDay);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(targetYear, targetMonth - 1, targetDay);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis());
                // If no app handles the intent, a toast is shown and openUrl opens an install
                // page.
                try { startActivity(intent); } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.strRa_D));
                    openUrl("https://play.google.com/store/apps/details?id=com.google.android.calendar");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Handles English-locale phrases and builds only calendar intents. A month word
     * strEn1..strEn12 (index i is month i + 1) hands over to addDatedCalendarEvent. Otherwise the
     * weekday words strEn13..strEn19 give a day offset for an all-day event.
     */
    private void parseEnglishDate() {
        eventMimeType = decryptString(getString(R.string.strConfigA));
        eventExtraKey = decryptString(getString(R.string.strConfigB));
        // -1 marks "no weekday found" until a branch sets it.
        dayOffset=-1;
        String strEn1 = decryptString(getString(R.string.strEn1));
        String strEn2 = decryptString(getString(R.string.strEn2));
        String strEn3 = decryptString(getString(R.string.strEn3));
        String strEn4 = decryptString(getString(R.string.strEn4));
        String strEn5 = decryptString(getString(R.string.strEn5));
        String strEn6 = decryptString(getString(R.string.strEn6));
        String strEn7 = decryptString(getString(R.string.strEn7));
        String strEn8 = decryptString(getString(R.string.strEn8));
        String strEn9 = decryptString(getString(R.string.strEn9));
        String strEn10 = decryptString(getString(R.string.strEn10));
        String strEn11 = decryptString(getString(R.string.strEn11));
        String strEn12 = decryptString(getString(R.string.strEn12));
        String[] monthWords = new String[] {strEn1, strEn2, strEn3, strEn4, strEn5, strEn6, strEn7, strEn8, strEn9, strEn10, strEn11, strEn12};
        // Months are tried in list order and the first one found wins. recognizedText is padded with 7
        // characters, so the 5-character window after the month word stays in range even at the
        // end of the text.
        for (int i = 0; i<= 11; i++) {
            if (recognizedText.contains(monthWords[i])) {
                targetMonth = i+1;
                String text = recognizedText+" WHYNOT";
                text = text.substring(recognizedText.indexOf(monthWords[i]) + monthWords[i].length(), recognizedText.indexOf(monthWords[i])+monthWords[i].length()+5);
                addDatedCalendarEvent(text);
                break;
            } else targetMonth = -1;
        }
        // No month word matched, so the weekday words are tried instead.
        if (targetMonth == -1) {
            String strEnA = decryptString(getString(R.string.strEn13));
            String strEnB = decryptString(getString(R.string.strEn14));
            String strEnC = decryptString(getString(R.string.strEn15));
            String strEnD = decryptString(getString(R.string.strEn16));
            String strEnE = decryptString(getString(R.string.strEn17));
            String strEnF = decryptString(getString(R.string.strEn18));
            String strEnG = decryptString(getString(R.string.strEn19));
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). strEn13 is tied to day 2, each
            // following word to the next day, and strEn19 to day 1. The offset reaches the next
            // such day strictly after today, so a match for today gives 7. For example, today 5
            // with strEn13 gives 9 - 5 = 4.
            int whatDayToday = calendar.get(Calendar.DAY_OF_WEEK);
            boolean isNaturalDate = true;
            if (recognizedText.contains(strEnA)) {
                if (whatDayToday == 2) dayOffset = 7;
                else if (whatDayToday > 2) dayOffset = 9- whatDayToday;
                else if (whatDayToday < 2 ) dayOffset = 2- whatDayToday;
            } else if (recognizedText.contains(strEnB)) {
                if (whatDayToday == 3) dayOffset = 7;
                else if (whatDayToday > 3) dayOffset = 10- whatDayToday;
                else if (whatDayToday < 3 ) dayOffset = 3- whatDayToday;
            } else if (recognizedText.contains(strEnC)) {
                if (whatDayToday == 4) dayOffset = 7;
                else if (whatDayToday > 4) dayOffset = 11- whatDayToday;
                else if (whatDayToday < 4 ) dayOffset = 4- whatDayToday;
            } else if (recognizedText.contains(strEnD)) {
                if (whatDayToday == 5) dayOffset = 7;
                else if (whatDayToday > 5) dayOffset = 12- whatDayToday;
                else if (whatDayToday < 5 ) dayOffset = 5- whatDayToday;
            } else if (recognizedText.contains(strEnE)) {
                if (whatDayToday == 6) dayOffset = 7;
                else if (whatDayToday > 6) dayOffset = 13- whatDayToday;
                else if (whatDayToday < 6 ) dayOffset = 6- whatDayToday;
            } else if (recognizedText.contains(strEnF)) {
                if (whatDayToday == 7) dayOffset = 7;
                else if (whatDayToday < 7 ) dayOffset = 7- whatDayToday;
            } else if (recognizedText.contains(strEnG)) {
                if (whatDayToday == 1) dayOffset = 7;
                else if (whatDayToday > 1) dayOffset = 8- whatDayToday;
            } else {isNaturalDate = false;}
            // Only a weekday match sets type 1. With no month and no weekday, nothing is created
            // and no message is shown.
            parseResultType  = isNaturalDate ? 1 :0;
            if (parseResultType == 1 && dayOffset != -1) {
                Intent intent = new Intent(Intent.ACTION_EDIT).setType(eventMimeType).putExtra(eventExtraKey, recognizedText).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                Calendar beginCalendar = Calendar.getInstance();
                // Sets the day of month to today plus dayOffset. The lenient Calendar rolls
                // overflow into the next month: day 29 plus 4 in a 31-day month gives day 2. The
                // time of day stays as now.
                beginCalendar.set(Calendar.DATE, new Date().getDate() + dayOffset);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.DATE, new Date().getDate() + dayOffset);
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis());
                try { startActivity(intent); } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.strRa_D));
                    openUrl("https://play.google.com/store/apps/details?id=com.google.android.calendar");
                }
            }
        }
    }
    /**
     * Parses Chinese-locale phrases. It resets the shared fields, finds a week prefix and reads an
     * hour and minute around a clock marker. It then tries, in order, a month and day around
     * strZhA (type 2), the day words for offsets 0 to 3, the weekday groups, and finally an hour
     * alone meaning today (type 1). pendingAction then picks a calendar event or an alarm; when
     * neither can be built, handleEnglishCommand gets the phrase.
     */
    private void handleChineseCommand() {
        eventMimeType = decryptString(getString(R.string.strConfigA));
        eventExtraKey = decryptString(getString(R.string.strConfigB));
        // Resetting these fields keeps the previous phrase's results from leaking into this one.
        dayOffset = -1;
        parseResultType = 0;
        weekBase = 0;
        // nextNextWeekWords is checked first, so a phrase matching both lists gets 14.
        for (int i = 0; i <= nextNextWeekWords.length-1; i++) {
            if (recognizedText.toLowerCase().contains(nextNextWeekWords[i])) {
                weekBase = 14;
                break;
            }
        }
        // nextWeekWords is only checked when no two-week word matched.
        if (weekBase == 0) {
            for (int i = 0; i <= nextWeekWords.length-1; i++) {
                if (recognizedText.toLowerCase().contains(nextWeekWords[i])) {
                    weekBase = 7;
                    break;
                }
            }
        }
        String strZhA = decryptString(getString(R.string.strDayCheckZhA));
        String strZhB = decryptString(getString(R.string.strDayCheckZhB));
        String strZhC = decryptString(getString(R.string.strDayCheckZhC));
        String strZhsC = decryptString(getString(R.string.strDayCheckZhsC));
        String strZhD = decryptString(getString(R.string.strDayCheckZhD));
        String strZhDayB = decryptString(getString(R.string.strDayCheckZhDayB));
        String strZhE = decryptString(getString(R.string.strDayCheckZhE));
        String strZhF = decryptString(getString(R.string.strDayCheckZhF));
        String strZhDayA = decryptString(getString(R.string.strDayCheckZhDayA));
        String strZhG = decryptString(getString(R.string.strDayCheckZhG));
        String strZhH = decryptString(getString(R.string.strDayCheckZhH));
        String strZhI = decryptString(getString(R.string.strDayCheckZhI));
        String strZhJ = decryptString(getString(R.string.strDayCheckZhJ));
        String strZhsH = decryptString(getString(R.string.strDayCheckZhsH));
        String strZhsI = decryptString(getString(R.string.strDayCheckZhsI));
        String strZhsJ = decryptString(getString(R.string.strDayCheckZhsJ));
        String strZhK = decryptString(getString(R.string.strDayCheckZhK));
        String strZhL = decryptString(getString(R.string.strDayCheckZhL));
        String strZhM = decryptString(getString(R.string.strDayCheckZhM));
        String strZhN = decryptString(getString(R.string.strDayCheckZhN));
        String strZhO = decryptString(getString(R.string.strDayCheckZhO));
        String strZhP = decryptString(getString(R.string.strDayCheckZhP));
        String strZhQ = decryptString(getString(R.string.strDayCheckZhQ));
        String strZhR = decryptString(getString(R.string.strDayCheckZhR));
        String strZhS = decryptString(getString(R.string.strDayCheckZhS));
        String strZhT = decryptString(getString(R.string.strDayCheckZhT));
        String strZhU = decryptString(getString(R.string.strDayCheckZhU));
        String strZhV = decryptString(getString(R.string.strDayCheckZhV));
        String strZhW = decryptString(getString(R.string.strDayCheckZhW));
        String strZhX = decryptString(getString(R.string.strDayCheckZhX));
        String strZhY = decryptString(getString(R.string.strDayCheckZhY));
        String strZhZ = decryptString(getString(R.string.strDayCheckZhZ));
        String strZhsR = decryptString(getString(R.string.strDayCheckZhsR));
        String strZhsS = decryptString(getString(R.string.strDayCheckZhsS));
        String strZhsT = decryptString(getString(R.string.strDayCheckZhsT));
        String strZhsU = decryptString(getString(R.string.strDayCheckZhsU));
        String strZhsV = decryptString(getString(R.string.strDayCheckZhsV));
        String strZhsW = decryptString(getString(R.string.strDayCheckZhsW));
        String strZhsY = decryptString(getString(R.string.strDayCheckZhsY));
        String strZhsZ = decryptString(getString(R.string.strDayCheckZhsZ));
        String strZhAA = decryptString(getString(R.string.strDayCheckZhAA));
        String strZhAB = decryptString(getString(R.string.strDayCheckZhAB));
        String strZhAC = decryptString(getString(R.string.strDayCheckZhAC));
        String strZhAD = decryptString(getString(R.string.strDayCheckZhAD));
        String strZhAE = decryptString(getString(R.string.strDayCheckZhAE));
        String strZhAF = decryptString(getString(R.string.strDayCheckZhAF));
        String strZhAG = decryptString(getString(R.string.strDayCheckZhAG));
        // zhD1 to zhD31 serve as numeral words for the month and day lookups. Each array lists
        // them from high to low, and the position, not the variable name, yields the number.
        String zhD1 = decryptString(getString(R.string.zhD1));
        String zhD2 = decryptString(getString(R.string.zhD2));
        String zhD3 = decryptString(getString(R.string.zhD3));
        String zhD4 = decryptString(getString(R.string.zhD4));
        String zhD5 = decryptString(getString(R.string.zhD5));
        String zhD6 = decryptString(getString(R.string.zhD6));
        String zhD7 = decryptString(getString(R.string.zhD7));
        String zhD8 = decryptString(getString(R.string.zhD8));
        String zhD9 = decryptString(getString(R.string.zhD9));
        String zhD10 = decryptString(getString(R.string.zhD10));
        String zhD11 = decryptString(getString(R.string.zhD11));
        String zhD12 = decryptString(getString(R.string.zhD12));
        String zhD13 = decryptString(getString(R.string.zhD13));
        String zhD14 = decryptString(getString(R.string.zhD14));
        String zhD15 = decryptString(getString(R.string.zhD15));
        String zhD16 = decryptString(getString(R.string.zhD16));
        String zhD17 = decryptString(getString(R.string.zhD17));
        String zhD18 = decryptString(getString(R.string.zhD18));
        String zhD19 = decryptString(getString(R.string.zhD19));
        String zhD20 = decryptString(getString(R.string.zhD20));
        String zhD21 = decryptString(getString(R.string.zhD21));
        String zhD22 = decryptString(getString(R.string.zhD22));
        String zhD23 = decryptString(getString(R.string.zhD23));
        String zhD24 = decryptString(getString(R.string.zhD24));
        String zhD25 = decryptString(getString(R.string.zhD25));
        String zhD26 = decryptString(getString(R.string.zhD26));
        String zhD27 = decryptString(getString(R.string.zhD27));
        String zhD28 = decryptString(getString(R.string.zhD28));
        String zhD29 = decryptString(getString(R.string.zhD29));
        String zhD30 = decryptString(getString(R.string.zhD30));
        String zhD31 = decryptString(getString(R.string.zhD31));
        // Read once so every weekday branch compares against the same day.
        int whatDayToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // 0 doubles as "no time": hourOfDay != 0 is what later marks a timed event or an alarm.
        // With no minute marker the minute stays 0.
        hourOfDay = 0;
        minuteOfHour = 0;
        // Only the first clockWordC is used, and clockWordA only when C is absent. The hour comes
        // from the digits among the two characters before the marker: "a3" gives 3 and "15" gives
        // 15. With no digit the hour stays 0.
        if (recognizedText.contains(clockWordC)) {
            if (recognizedText.indexOf(clockWordC) >= 2) {
                String beforeA = recognizedText.substring(recognizedText.indexOf(clockWordC)-2, recognizedText.indexOf(clockWordC));
                String beforeB = "";
                if (beforeA != null && !"".equals(beforeA)) {
                    for (int i=0; i < beforeA.length(); i++) {
                        if (beforeA.charAt(i) >= '0' && beforeA.charAt(i) <= '9') beforeB += beforeA.charAt(i);
                    }
                }
                if (beforeB != "") hourOfDay = Integer.valueOf(beforeB);
                // For hours up to 11, clockWords is scanned in order, and the first entry found
                // before the marker ends the scan. Indexes 0 to 3 leave the hour as is and 4 to 6
                // add 12, so 3 with afternoonWordA before the marker becomes 15. An hour of 12 or
                // more is kept as spoken.
                if (hourOfDay <= 11) {
                    String[] clockWords = new String[] {morningWordA, morningWordB, morningWordC, noonWord, afternoonWordA, afternoonWordB ,afternoonWordC};
                    for (int i = 0; i <= clockWords.length-1; i++) {
                        if (recognizedText.contains(clockWords[i]) && recognizedText.indexOf(clockWords[i]) < recognizedText.indexOf(clockWordC)) {
                            if (i >= 4) hourOfDay += 12;
                            break;
                        }
                    }
                }
                // clockWordD starting at the same index as clockWordC gives minute 30. Otherwise a
                // minuteWord at or after the marker takes its minute from the digits of the two
                // characters before it, so "45" gives 45. If those hold no digit, the minute stays
                // 0.
                if (recognizedText.indexOf(clockWordD) == recognizedText.indexOf(clockWordC)) minuteOfHour = 30;
                else if (recognizedText.contains(minuteWord) && recognizedText.indexOf(minuteWord) >= recognizedText.indexOf(clockWordC)) {
                    if (recognizedText.indexOf(minuteWord) >= 2) {
                        String afterA = recognizedText.substring(recognizedText.indexOf(minuteWord)-2, recognizedText.indexOf(minuteWord));
                        String afterB = "";
                        if (afterA != null && !"".equals(afterA)) {
                            for (int i=0; i < afterA.length(); i++) {
                                if (afterA.charAt(i) >= '0' && afterA.charAt(i) <= '9') afterB += afterA.charAt(i);
                            }
                        }
                        if (afterB != "") minuteOfHour = Integer.valueOf(afterB);
                    }
                }else minuteOfHour = 0;
            } else {
                // Here the marker sits at index 0 or 1, so the hour text is whatever precedes it.
                // At index 0 that is empty and the hour stays 0, though the minute rules still
                // run.
                if (recognizedText.indexOf(clockWordC) < 2) {
                    String beforeA = recognizedText.substring(0, recognizedText.indexOf(clockWordC));
                    String beforeB = "";
                    if (beforeA != null && !"".equals(beforeA)) {
                        for (int i = 0; i < beforeA.length(); i++) {
                            if (beforeA.charAt(i) >= '0' && beforeA.charAt(i) <= '9')
                                beforeB += beforeA.charAt(i);
                        }
                    }
                    if (beforeB != "") hourOfDay = Integer.valueOf(beforeB);
                    if (hourOfDay <= 11) {
                        String[] clockWords = new String[] {morningWordA, morningWordB, morningWordC, noonWord, afternoonWordA, afternoonWordB ,afternoonWordC};
                        for (int i = 0; i <= clockWords.length-1; i++) {
                            if (recognizedText.contains(clockWords[i]) && recognizedText.indexOf(clockWords[i]) < recognizedText.indexOf(clockWordC)) {
                                if (i >= 4) hourOfDay += 12;
                                break;
                            }
                        }
                    }
                    if (recognizedText.indexOf(clockWordD) == recognizedText.indexOf(clockWordC)) minuteOfHour = 30;
                    else if (recognizedText.contains(minuteWord) && recognizedText.indexOf(minuteWord) >= recognizedText.indexOf(clockWordC)) {
                        if (recognizedText.indexOf(minuteWord) >= 2) {
                            String afterA = recognizedText.substring(recognizedText.indexOf(minuteWord)-2, recognizedText.indexOf(minuteWord));
                            String afterB = "";
                            if (afterA != null && !"".equals(afterA)) {
                                for (int i=0; i < afterA.length(); i++) {
                                    if (afterA.charAt(i) >= '0' && afterA.charAt(i) <= '9') afterB += afterA.charAt(i);
                                }
                            }
                            if (afterB != "") minuteOfHour = Integer.valueOf(afterB);
                        }
                    }else minuteOfHour = 0;
                }
            }
        } else if (recognizedText.contains(clockWordA)) {
            if (recognizedText.indexOf(clockWordA) >= 2) {
                String beforeA = recognizedText.substring(recognizedText.indexOf(clockWordA)-2, recognizedText.indexOf(clockWordA));
                String beforeB = "";
                if (beforeA != null && !"".equals(beforeA)) {
                    for (int i=0; i < beforeA.length(); i++) {
                        if (beforeA.charAt(i) >= '0' && beforeA.charAt(i) <= '9') beforeB += beforeA.charAt(i);
                    }
                }
                if (beforeB != "") hourOfDay = Integer.valueOf(beforeB);
                if (hourOfDay <= 11) {
                    String[] clockWords = new String[] {morningWordA, morningWordB, morningWordC, noonWord, afternoonWordA, afternoonWordB ,afternoonWordC};
                    for (int i = 0; i <= clockWords.length-1; i++) {
                        if (recognizedText.contains(clockWords[i]) && recognizedText.indexOf(clockWords[i]) < recognizedText.indexOf(clockWordA)) {
                            if (i >= 4) hourOfDay += 12;
                            break;
                        }
                    }
                }
                if (recognizedText.indexOf(clockWordB) == recognizedText.indexOf(clockWordA)) minuteOfHour = 30;
                else if (recognizedText.contains(minuteWord) && recognizedText.indexOf(minuteWord) >= recognizedText.indexOf(clockWordA)) {
                    if (recognizedText.indexOf(minuteWord) >= 2) {
                        String afterA = recognizedText.substring(recognizedText.indexOf(minuteWord)-2, recognizedText.indexOf(minuteWord));
                        String afterB = "";
                        if (afterA != null && !"".equals(afterA)) {
                            for (int i=0; i < afterA.length(); i++) {
                                if (afterA.charAt(i) >= '0' && afterA.charAt(i) <= '9') afterB += afterA.charAt(i);
                            }
                        }
                        if (afterB != "") minuteOfHour = Integer.valueOf(afterB);
                    }
                }else minuteOfHour = 0;
            } else {
                if (recognizedText.indexOf(clockWordA) < 2) {
                    String beforeA = recognizedText.substring(0, recognizedText.indexOf(clockWordA));
                    String beforeB = "";
                    if (beforeA != null && !"".equals(beforeA)) {
                        for (int i = 0; i < beforeA.length(); i++) {
                            if (beforeA.charAt(i) >= '0' && beforeA.charAt(i) <= '9')
                                beforeB += beforeA.charAt(i);
                        }
                    }
                    if (beforeB != "") hourOfDay = Integer.valueOf(beforeB);
                    if (hourOfDay <= 11) {
                        String[] clockWords = new String[] {morningWordA, morningWordB, morningWordC, noonWord, afternoonWordA, afternoonWordB ,afternoonWordC};
                        for (int i = 0; i <= clockWords.length-1; i++) {
                            if (recognizedText.contains(clockWords[i]) && recognizedText.indexOf(clockWords[i]) < recognizedText.indexOf(clockWordA)) {
                                if (i >= 4) hourOfDay += 12;
                                break;
                            }
                        }
                    }
                    if (recognizedText.indexOf(clockWordB) == recognizedText.indexOf(clockWordA)) minuteOfHour = 30;
                    else if (recognizedText.contains(minuteWord) && recognizedText.indexOf(minuteWord) >= recognizedText.indexOf(clockWordA)) {
                        if (recognizedText.indexOf(minuteWord) >= 2) {
                            String afterA = recognizedText.substring(recognizedText.indexOf(minuteWord)-2, recognizedText.indexOf(minuteWord));
                            String afterB = "";
                            if (afterA != null && !"".equals(afterA)) {
                                for (int i=0; i < afterA.length(); i++) {
                                    if (afterA.charAt(i) >= '0' && afterA.charAt(i) <= '9') afterB += afterA.charAt(i);
                                }
                            }
                            if (afterB != "") minuteOfHour = Integer.valueOf(afterB);
                        }
                    }else minuteOfHour = 0;
                }
            }
        }
        if (recognizedText.contains(strZhA)) {
            // Six padding characters keep the five-character window starting at strZhA in range,
            // even when strZhA ends the text. The window is checked for strZhB, then strZhC, then
            // strZhsC, and the first one found is the marker that ends the day.
            String paddedText = recognizedText +"WHYNOT";
            if (paddedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhA)+5).contains(strZhB)) {
                // Both positions are first occurrences in the whole text. The marker must come
                // after strZhA, and strZhA must not start the text; otherwise type 0 is set and no
                // date is used.
                if (recognizedText.indexOf(strZhB) > 0 && recognizedText.indexOf(strZhA) > 0 && recognizedText.indexOf(strZhB) > recognizedText.indexOf(strZhA)) {
                    String monthText = null;
                    // With at least two characters before strZhA, those two are the month text,
                    // and the day text is the two characters before the marker. A numeral word in
                    // the month text replaces it with its number before parseNumberInto reads it.
                    if (recognizedText.indexOf(strZhA) >= 2) {
                        monthText = recognizedText.substring(recognizedText.indexOf(strZhA)-2,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhB)-2,recognizedText.indexOf(strZhB));
                        // Ordered from 12 down, so when several entries occur in monthText the
                        // highest-numbered one wins. Its position b1 maps back to 12 - b1.
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhB));
                        // The day numeral is searched only between strZhA and the marker, highest
                        // first; position b1 maps to 31 - b1. With no match, dayText keeps the two
                        // raw characters before the marker, and parseNumberInto takes the digits
                        // from them.
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        // Type 2 is set even if parseNumberInto stored -1; the action step checks
                        // both values before using them.
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    } else if (recognizedText.indexOf(strZhA) < 2) {
                        monthText = recognizedText.substring(0,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhB)-2,recognizedText.indexOf(strZhB));
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhB));
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    }
                } else parseResultType = 0;
            }else if (paddedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhA)+5).contains(strZhC)) {
                if (recognizedText.indexOf(strZhC) > 0 && recognizedText.indexOf(strZhA) > 0 && recognizedText.indexOf(strZhC) > recognizedText.indexOf(strZhA)) {
                    String monthText = null;
                    if (recognizedText.indexOf(strZhA) >= 2) {
                        monthText = recognizedText.substring(recognizedText.indexOf(strZhA)-2,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhC)-2,recognizedText.indexOf(strZhC));
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhC));
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    } else if (recognizedText.indexOf(strZhA) < 2) {
                        monthText = recognizedText.substring(0,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhC)-2,recognizedText.indexOf(strZhC));
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhC));
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    }
                } else parseResultType = 0;
            }else if (paddedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhA)+5).contains(strZhsC)) {
                if (recognizedText.indexOf(strZhsC) > 0 && recognizedText.indexOf(strZhA) > 0 && recognizedText.indexOf(strZhsC) > recognizedText.indexOf(strZhA)) {
                    String monthText = null;
                    if (recognizedText.indexOf(strZhA) >= 2) {
                        monthText = recognizedText.substring(recognizedText.indexOf(strZhA)-2,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhsC)-2,recognizedText.indexOf(strZhsC));
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhsC));
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    } else if (recognizedText.indexOf(strZhA) < 2) {
                        monthText = recognizedText.substring(0,recognizedText.indexOf(strZhA));
                        String dayText = recognizedText.substring(recognizedText.indexOf(strZhsC)-2,recognizedText.indexOf(strZhsC));
                        String[] Month = new String[]{zhD12, zhD11, zhD10, zhD9, zhD8, zhD7, zhD6, zhD5, zhD4, zhD3, zhD2, zhD1};
                        for (int b1 = 0; b1<= Month.length-1; b1++) {
                            if (monthText.contains(Month[b1])) {
                                monthText = String.valueOf(12-b1);
                                break;
                            }
                        }
                        String betweenText = recognizedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhsC));
                        String[] Day = new String[]{zhD31,zhD30,zhD29,zhD28,zhD27,zhD26,zhD25,zhD24,zhD23,zhD22,zhD21,zhD20,zhD19,zhD18,zhD17,zhD16,zhD15,zhD14,zhD13,zhD12,zhD11,zhD10,zhD9,zhD8,zhD7,zhD6,zhD5,zhD4,zhD3,zhD2,zhD1};
                        for (int b1 = 0; b1<= Day.length-1; b1++) {
                            if (betweenText.contains(Day[b1])) {
                                dayText = String.valueOf(31-b1);
                                break;
                            }
                        }
                        parseNumberInto(monthText, 0);
                        parseNumberInto(dayText, 1);
                        parseResultType = 2;
                    }
                } else parseResultType = 0;
            } else {
                // No day marker in the window. The day is the run of digits that starts right
                // after the window's first character and stops at the first non-digit, so window
                // "A12xy" gives "12". If that character is not a digit, the day text stays empty.
                String window = paddedText.substring(recognizedText.indexOf(strZhA), recognizedText.indexOf(strZhA)+5);
                String windowTail = window.substring(1);
                String dayDigits = "";
                if (Character.isDigit(windowTail.charAt(0)) && windowTail != null && !"".equals(windowTail)) {
                    for (int i=0; i < windowTail.length(); i++) {
                        if (windowTail.charAt(i) >= '0' && windowTail.charAt(i) <= '9') dayDigits += windowTail.charAt(i);else break;
                    }
                }
                // The month text is the up to two characters before strZhA. At index 0 it is
                // empty, which gives -1 and so type 0.
                if (recognizedText.indexOf(strZhA) >= 2) {
                    String monthText = recognizedText.substring(recognizedText.indexOf(strZhA)-2,recognizedText.indexOf(strZhA));
                    parseNumberInto(monthText, 0);
                    parseNumberInto(dayDigits, 1);
                } else if (recognizedText.indexOf(strZhA) < 2) {
                    String monthText = recognizedText.substring(0,recognizedText.indexOf(strZhA));
                    parseNumberInto(monthText, 0);
                    parseNumberInto(dayDigits, 1);
                }
                // Unlike the marker branches, this one checks ranges: month 1 to 12 and day 1 to
                // 31, else type 0.
                if (targetMonth <= 0 || targetMonth > 12) parseResultType = 0;
                else if (targetDay <= 0 || targetDay > 31) parseResultType = 0;
                else parseResultType = 2;
            }
        } else if (recognizedText.contains(strZhD) || recognizedText.contains(strZhE) || recognizedText.contains(strZhDayB)) {
            // Offset 0 means today; an hourOfDay found earlier still applies.
            dayOffset = 0;
            parseResultType = 1;
        } else if (recognizedText.contains(strZhF) || recognizedText.contains(strZhG) || recognizedText.contains(strZhDayA)) {
            dayOffset = 1;
            parseResultType = 1;
        } else if (recognizedText.contains(strZhJ) || recognizedText.contains(strZhsJ)) {
            dayOffset = 3;
            parseResultType = 1;
        } else if (recognizedText.contains(strZhH) || recognizedText.contains(strZhI) || recognizedText.contains(strZhsH) || recognizedText.contains(strZhsI)) {
            dayOffset = 2;
            parseResultType = 1;
        } else if (recognizedText.contains(strZhK) || recognizedText.contains(strZhR) || recognizedText.contains(strZhAA) || recognizedText.contains(strZhsR)) {
            if (weekBase != 0) {
                if (whatDayToday == 2) dayOffset = weekBase;
                else if (whatDayToday > 2) dayOffset = (9 - whatDayToday) + weekBase - 7;
                else if (whatDayToday == 1) dayOffset = (2 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 2) dayOffset = (2 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 2) dayOffset = 0;
                else if (whatDayToday > 2) dayOffset = 9 - whatDayToday;
                else if (whatDayToday < 2) dayOffset = 2 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhL) || recognizedText.contains(strZhS) || recognizedText.contains(strZhAB) || recognizedText.contains(strZhsS)) {
            if (weekBase != 0) {
                if (whatDayToday == 3) dayOffset = weekBase;
                else if (whatDayToday > 3) dayOffset = (10 - whatDayToday) + weekBase - 7;
                else if (whatDayToday == 1) dayOffset = (3 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 3) dayOffset = (3 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 3) dayOffset = 0;
                else if (whatDayToday > 3) dayOffset = 10 - whatDayToday;
                else if (whatDayToday < 3) dayOffset = 3 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhM) || recognizedText.contains(strZhT) || recognizedText.contains(strZhAC) || recognizedText.contains(strZhsT)) {
            if (weekBase != 0) {
                if (whatDayToday == 4) dayOffset = weekBase;
                else if (whatDayToday > 4) dayOffset = (11 - whatDayToday) + weekBase - 7;
                else if (whatDayToday == 1) dayOffset = (4 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 4) dayOffset = (4 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 4) dayOffset = 0;
                else if (whatDayToday > 4) dayOffset = 11 - whatDayToday;
                else if (whatDayToday < 4) dayOffset = 4 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhN) || recognizedText.contains(strZhU) || recognizedText.contains(strZhAD) || recognizedText.contains(strZhsU)) {
            if (weekBase != 0) {
                if (whatDayToday == 5) dayOffset = weekBase;
                else if (whatDayToday > 5) dayOffset = (12 - whatDayToday) + weekBase - 7;
                else if (whatDayToday == 1) dayOffset = (5 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 5) dayOffset = (5 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 5) dayOffset = 0;
                else if (whatDayToday > 5) dayOffset = 12 - whatDayToday;
                else if (whatDayToday < 5) dayOffset = 5 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhO) || recognizedText.contains(strZhV) || recognizedText.contains(strZhAE) || recognizedText.contains(strZhsV)) {
            if (weekBase != 0) {
                if (whatDayToday == 6) dayOffset = weekBase;
                else if (whatDayToday > 6) dayOffset = (13 - whatDayToday) + weekBase - 7;
                else if (whatDayToday == 1) dayOffset = (6 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 6) dayOffset = (6 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 6) dayOffset = 0;
                else if (whatDayToday > 6) dayOffset = 13 - whatDayToday;
                else if (whatDayToday < 6) dayOffset = 6 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhP) || recognizedText.contains(strZhW) || recognizedText.contains(strZhAF) || recognizedText.contains(strZhsW)) {
            if (weekBase != 0) {
                if (whatDayToday == 7) dayOffset = weekBase;
                else if (whatDayToday == 1) dayOffset = (7 - whatDayToday) + weekBase - 7;
                else if (whatDayToday < 7) dayOffset = (7 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 7) dayOffset = 0;
                else if (whatDayToday < 7) dayOffset = 7 - whatDayToday;
            }
            parseResultType = 1;
        } else if (recognizedText.contains(strZhQ) || recognizedText.contains(strZhX) || recognizedText.contains(strZhY) || recognizedText.contains(strZhZ) || recognizedText.contains(strZhAG) || recognizedText.contains(strZhsY) || recognizedText.contains(strZhsZ)) {
            if (weekBase != 0) {
                if (whatDayToday == 1) dayOffset = weekBase;
                else if (whatDayToday > 1) dayOffset = (8 - whatDayToday) + weekBase;
            } else {
                if (whatDayToday == 1) dayOffset = 0;
                else if (whatDayToday > 1) dayOffset = 8 - whatDayToday;
            }
            parseResultType = 1;
        } else {
            // With no date word, a found hour means today; with neither, type 0.
            if (hourOfDay != 0) {
                dayOffset = 0;
                parseResultType = 1;
            }
            else parseResultType = 0;
        }
        // Calendar action. Type 1 needs an offset and type 2 needs a month and a day; anything
        // else goes to handleEnglishCommand.
        if (pendingAction == 1) {
            if ((parseResultType == 1 && dayOffset != -1) || (parseResultType==2 && targetMonth!=-1 && targetDay!=-1)) {
                if (parseResultType == 1 ) {
                    Intent intent = new Intent(Intent.ACTION_EDIT).setType(eventMimeType).putExtra(eventExtraKey, recognizedText).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    Calendar beginCalendar = Calendar.getInstance();
                    // recordTime is taken before the calendar is moved, so it is the moment of the
                    // request.
                    recordTime = String.valueOf(beginCalendar.getTimeInMillis());
                    beginCalendar.set(Calendar.DATE, new Date().getDate() + dayOffset);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(Calendar.DATE, new Date().getDate() + dayOffset);
                    // A found hour turns the all-day event into a one-hour event. The lenient
                    // Calendar turns hour 24 into 0 of the next day, so a start of 23:30 ends at
                    // 0:30 the next day.
                    if (hourOfDay != 0) {
                        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                        beginCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        beginCalendar.set(Calendar.MINUTE, minuteOfHour);
                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
                        endCalendar.set(Calendar.MINUTE, minuteOfHour);
                    }
                    // scheduleTime holds the event start. saveAction runs before the intent
                    // starts, so the action is recorded even if no calendar app handles it.
                    scheduleTime = String.valueOf(beginCalendar.getTimeInMillis());
                    actionRecorder.saveAction();
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis());
                    try { startActivity(intent); } catch (ActivityNotFoundException e) {
                        showToast(getString(R.string.strRa_D));
                        openUrl("https://play.google.com/store/apps/details?id=com.google.android.calendar");
                    }
                } else if (parseResultType == 2) {
                    SimpleDateFormat simpleDateFormatA = new SimpleDateFormat("yyyy");
                    SimpleDateFormat simpleDateFormatB = new SimpleDateFormat("yyyy-MM-dd");
                    String dateA = simpleDateFormatA.format(new Date().getTime()) + "-" + targetMonth + "-" + targetDay;
                    targetYear = Integer.parseInt(simpleDateFormatA.format(new Date().getTime()));
                    try {
                        // The date is compared as midnight against today's midnight. Any date
                        // already passed this year moves to next year; today stays.
                        if (simpleDateFormatB.parse(dateA).compareTo(simpleDateFormatB.parse(simpleDateFormatB.format(new Date()))) < 0) targetYear += 1;
                        Intent intent = new Intent(Intent.ACTION_EDIT).setType(eventMimeType).putExtra(eventExtraKey, recognizedText).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                        Calendar beginCalendar = Calendar.getInstance();
                        recordTime = String.valueOf(beginCalendar.getTimeInMillis());
                        // Month is zero-based for Calendar.set. The current time is kept unless
                        // the hour branch below overwrites it.
                        beginCalendar.set(targetYear, targetMonth - 1, targetDay);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.set(targetYear, targetMonth - 1, targetDay);
                        if (hourOfDay != 0) {
                            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                            beginCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            beginCalendar.set(Calendar.MINUTE, minuteOfHour);
                            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay + 1);
                            endCalendar.set(Calendar.MINUTE, minuteOfHour);
                        }
                        scheduleTime = String.valueOf(beginCalendar.getTimeInMillis());
                        actionRecorder.saveAction();
                        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis());
                        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis());
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showToast(getString(R.string.strRa_D));
                            openUrl("https://play.google.com/store/apps/details?id=com.google.android.calendar");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {handleEnglishCommand();}
        }
        else if (pendingAction == 2) {
            if (hourOfDay != 0) {
                recordTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
                // The alarm time is the spoken clock time itself, not an offset: hour 15 and
                // minute 0 are sent as 15 and 0 and recorded as "15:0".
                scheduleTime = String.valueOf(hourOfDay) + ":"+String.valueOf(minuteOfHour);
                actionRecorder.saveAction();
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_MESSAGE, recognizedText).putExtra(AlarmClock.EXTRA_HOUR, hourOfDay).putExtra(AlarmClock.EXTRA_MINUTES, minuteOfHour);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.strRa_E));
                    openUrl("https://play.google.com/store/apps/details?id=com.google.android.deskclock");
                }
            }
            else {handleEnglishCommand();}
        }
        else {showNoticeDialog(getString(R.string.strSystemError));}
    }
    /**
     * A missing package throws NameNotFoundException, which becomes false. initViews uses this to
     * hide the open-calendar button.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);return true;}
        catch (PackageManager.NameNotFoundException e) {return false;}
    }
    /**
     * True only when an active network exists and reports itself connected; otherwise onStart
     * shows NetWorkError.
     */
    private boolean isNetworkAvailable() {ConnectivityManager connectivityManager=(ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();return activeNetworkInfo!=null&&activeNetworkInfo.isConnected();}
    /**
     * Returns false after asking, so onStart skips the voice prompt until a later onStart finds
     * both permissions granted. onRequestPermissionsResult does not restart it.
     */
    private boolean ensurePermissions() {
        if (hasPermissions()) return true;
        requestPermissions();
        return false;
    }
    //顯示簽名SHA1
    private static String bytesToHexColon(byte[] bytes) {
        StringBuilder sb=new StringBuilder(bytes.length*2);
        for(int i=0; i < bytes.length; i++) {String tmp = Integer.toHexString(bytes[i]);int length = tmp.length();if(length == 1 ) tmp = "0"+tmp;if(length > 2 ) tmp = tmp.substring(length - 2, length);sb.append(tmp.toUpperCase());if(i < bytes.length-1 ) sb.append(':');}
        return sb.toString();
    }
    private void initViews() {
        // delimiter is decrypted first because the splits that follow need it.
        delimiter = decryptString(getString(R.string.strCanner));
        aiWordsA = decryptString(getString(R.string.strWhynotAI_A)).split(delimiter);
        aiWordsB = decryptString(getString(R.string.strWhynotAI_B)).split(delimiter);
        actionRecorder = new ActionRecorder(this);
        hideMenuLayout = findViewById(R.id.vgHideMenuFunction);
        showMenuLayout = findViewById(R.id.vgShowMenuFunction);
        menuUpButton = findViewById(R.id.ivMenuUp);
        // The two arrow buttons swap which menu layout is visible.
        menuUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuLayout.setVisibility(View.VISIBLE);
                showMenuLayout.setVisibility(View.GONE);
            }
        });
        menuDownButton = findViewById(R.id.ivMenuDown);
        menuDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuLayout.setVisibility(View.GONE);
                showMenuLayout.setVisibility(View.VISIBLE);
            }
        });
        nextWeekWords = decryptString(getString(R.string.strNextWeekA)).split(delimiter);
        nextNextWeekWords = decryptString(getString(R.string.strNNextWeekA)).split(delimiter);
        listSeparator = decryptString(getString(R.string.strTimeZoneAfterHursZhG));
        decryptString(getString(R.string.strSettingAlarmA));
        timeWordsA = decryptString(getString(R.string.strTimeZoneAfterHursZhA));
        timeWordsB = decryptString(getString(R.string.strTimeZoneAfterHursZhB));
        timeWordsC = decryptString(getString(R.string.strTimeZoneAfterHursZhC));
        timeWordsD = decryptString(getString(R.string.strTimeZoneAfterHursZhD));
        timeWordsE = decryptString(getString(R.string.strTimeZoneAfterHursZhDa));
        decryptString(getString(R.string.strTimeZoneAfterHursZhEa));
        decryptString(getString(R.string.strTimeZoneAfterHursZhEb));
        numberWordsA = decryptString(getString(R.string.strTimeZoneAfterHursZhFa));
        numberWordsB = decryptString(getString(R.string.strTimeZoneAfterHursZhFb));
        numberWordsC = decryptString(getString(R.string.strTimeZoneAfterHursZhH));
        decryptString(getString(R.string.strMaA)).split(delimiter);
        sttOverlayView = findViewById(R.id.vOnStt);
        sttOverlayView.setVisibility(View.VISIBLE);
        openCalendarButton = findViewById(R.id.btnOpenGC);
        // The button is hidden when the package named by strGoogleCalendarID is not installed.
        if (!isPackageInstalled(getString(R.string.strGoogleCalendarID))) openCalendarButton.setVisibility(View.GONE);
        openCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches that package in a new task.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.strGoogleCalendarID));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(intent);
            }
        });
        addCalendarButton = findViewById(R.id.btnAddGC);
        addCalendarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before showVoiceDialog so the later result is handled as a calendar event.
                pendingAction = 1;
                showVoiceDialog("請說出行事曆內容及時間");
            }
        });
        addAlarmButton = findViewById(R.id.btnAddAlarmClock);
        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before showVoiceDialog so the later result is handled as an alarm.
                pendingAction = 2;
                showVoiceDialog("什麼時候叫你?");
            }
        });
        // These markers are decrypted once here, unlike the lists the parsers decrypt per call, so
        // handleChineseCommand depends on initViews having run.
        clockWordA = decryptString(getString(R.string.strTimeZoneZhsClock));
        clockWordB = decryptString(getString(R.string.strTimeZoneZhsClockA));
        clockWordC = decryptString(getString(R.string.strTimeZoneClock));
        clockWordD = decryptString(getString(R.string.strTimeZoneClockA));
        minuteWord = decryptString(getString(R.string.strTimeZoneMinuinte));
        morningWordA = decryptString(getString(R.string.strTimeZoneBeforeNoonA));
        morningWordB = decryptString(getString(R.string.strTimeZoneBeforeNoonB));
        morningWordC = decryptString(getString(R.string.strTimeZoneBeforeNoonC));
        noonWord = decryptString(getString(R.string.strTimeZoneNoonA));
        afternoonWordA = decryptString(getString(R.string.strTimeZoneAfterNoonA));
        afternoonWordB = decryptString(getString(R.string.strTimeZoneAfterNoonB));
        afternoonWordC = decryptString(getString(R.string.strTimeZoneAfterNoonC));
        zhLanguageCode = decryptString(getString(R.string.strLZH));
        enLanguageCode = decryptString(getString(R.string.strLEN));
        decryptString(getString(R.string.strLJA));
        settingDao = new SettingDao(getApplicationContext());
        autoCalendarSwitch = findViewById(R.id.swStartAutoGoogleCalendar);
        autoAlarmSwitch = findViewById(R.id.swStartAutoAlarmClock);
        // Row 1 holds the auto-start mode: "1" checks the calendar switch, "2" the alarm switch,
        // and anything else neither. These setChecked calls run before the listeners are attached,
        // so they do not write the mode back.
        if (settingDao.getCount() > 0) {
            if (settingDao.getSetting(1L).getMode().equals("1")) {
                autoCalendarSwitch.setChecked(true);
                autoAlarmSwitch.setChecked(false);
            } else if (settingDao.getSetting(1L).getMode().equals("2")) {
                autoCalendarSwitch.setChecked(false);
                autoAlarmSwitch.setChecked(true);
            } else {
                autoCalendarSwitch.setChecked(false);
                autoAlarmSwitch.setChecked(false);
            }
        } else {
            // On first launch a row with id 1, androidId, "0" fields and the current time is
            // inserted, and showMenuLayout is made visible.
            SettingRecord settingRecord = new SettingRecord(1L, androidId, "0", "0", "0", "0", "0", (new Date()).getTime());
            settingDao.insert(settingRecord);
            autoCalendarSwitch.setChecked(false);
            autoAlarmSwitch.setChecked(false);
            hideMenuLayout.setVisibility(View.GONE);
            showMenuLayout.setVisibility(View.VISIBLE);
        }
        // The switches exclude each other. Checking one writes its mode and unchecks the other,
        // whose listener then sees the first still checked and writes nothing, so the new mode
        // stays: with mode "2", checking the calendar switch leaves "1". Unchecking the only
        // checked switch writes "0".
        autoCalendarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingDao.updateMode("1");
                    autoAlarmSwitch.setChecked(false);
                } else {
                    if (!autoAlarmSwitch.isChecked()) settingDao.updateMode("0");
                }
            }
        });
        autoAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingDao.updateMode("2");
                    autoCalendarSwitch.setChecked(false);
                } else {
                    if (!autoCalendarSwitch.isChecked()) settingDao.updateMode("0");
                }
            }
        });
    }
    /**
     * Reads the first signing certificate, hashes its encoded form with SHA-1 and formats it with
     * bytesToHexColon. Without colons that is 40 hex characters. aesKey is characters 0 to 31 and
     * aesIv is 24 to 39, so the two overlap on 24 to 31. onCreate calls this before initViews so
     * that decryptString has a key.
     */
    private String loadSignatureHash(Context context) {
        PackageInfo packageInfo = null;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {packageInfo =pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);}
        catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
        Signature signature = packageInfo.signatures[0];
        byte[] signatureBytes = signature.toByteArray();
        InputStream inputStream = new ByteArrayInputStream(signatureBytes);
        CertificateFactory certificateFactory = null;
        try {certificateFactory = CertificateFactory.getInstance("X509");}
        catch (Exception e) {e.printStackTrace();}
        X509Certificate certificate = null;
        try {certificate =(X509Certificate)certificateFactory.generateCertificate(inputStream);}
        catch (Exception e) {e.printStackTrace();}
        certHash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] certDigest = md.digest(certificate.getEncoded());
            certHash = bytesToHexColon(certDigest);
            aesIv = certHash.replace(":", "").substring(24,40);
            aesKey = certHash.replace(":", "").substring(0,32);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return certHash;
    }
    /**
     * NEW_TASK with CLEAR_TASK starts the target in its own cleared task, and TASK_ON_HOME places
     * that task over the home screen, so leaving it returns home rather than to this activity.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
    }
    /**
     * Request code 1 is the one onRequestPermissionsResult checks.
     */
    private void requestPermissions() {ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);}
    /**
     * Base64-decodes the text, decrypts it with aesIv and aesKey encoded in charsetName, and
     * decodes the plain bytes in the same charset. Any exception returns the input unchanged. That
     * includes a failed decryption, whose null result makes the String constructor throw.
     */
    private String decryptString(String encrypted) {
        String finalString=encrypted;
        try {
            byte[] aesIvBytes = aesIv.getBytes(charsetName);
            byte[] aesKeyBytes = aesKey.getBytes(charsetName);
            byte[] cryptText = Base64.decode(encrypted.getBytes(charsetName),Base64.DEFAULT);
            byte[] plainText = aesDecrypt(aesIvBytes, aesKeyBytes, cryptText);
            finalString = new String(plainText, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalString;
    }
    /**
     * Opens the listening dialog only if startSpeechRecognition succeeded; otherwise strNotSupport
     * is shown. The dialog ignores back presses and outside taps, so it closes through its buttons
     * or through dismissSttDialog when a result or error arrives.
     */
    private void showVoiceDialog(String exampleWord) {
        if (startSpeechRecognition()) {
            View view = getLayoutInflater().inflate(R.layout.dialog_voice_stt, null);
            final ImageView iv = view.findViewById(R.id.ivWaveOnStt);
            TextView tv = view.findViewById(R.id.tvCommandExample);
            tv.setText(exampleWord);
            // Only an AnimationDrawable is started, and the start is posted to the image view's
            // queue rather than done during inflation.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    Drawable d = iv.getDrawable();
                    if (d instanceof AnimationDrawable) {
                        ((AnimationDrawable) d).start();
                    }
                }
            });
            sttDialog = new AlertDialog.Builder(this).create();
            // Cancel sets cancelFlag before stopping, so any result that still arrives is ignored.
            // OK stops listening without setting it, so that result is parsed.
            View.OnClickListener cancelBtnClick = new View.OnClickListener() {
                public void onClick(View v) {
                    cancelFlag = 1;
                    sttDialog.dismiss();
                    stopListening();
                }
            };
            View.OnClickListener okBtnClick = new View.OnClickListener() {
                public void onClick(View v) {
                    stopListening();
                    sttDialog.dismiss();
                }
            };
            view.findViewById(R.id.btnCancel).setOnClickListener(cancelBtnClick);
            view.findViewById(R.id.btnOK).setOnClickListener(okBtnClick);
            sttDialog.setView(view);
            sttDialog.setCancelable(false);
            sttDialog.show();
        } else {
            showNoticeDialog(getString(R.string.strNotSupport));
        }
    }
    /**
     * Posts through mainHandler, so the toast is shown on the main thread whichever thread calls
     * this.
     */
    private void showToast(final String msg) {
        mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                             }
                         }
        );
    }
    /**
     * Relative-time parser, reached only from handleChineseCommand when no usable date or hour was
     * found. It looks for the first matching entry of timeWordsA (type 1, minutes fixed at 30),
     * timeWordsB (type 3), timeWordsC (type 2, minutes 0) and timeWordsD (type 4), in that order.
     * It reads the amounts with the numberWords lists and adds them to the current time for a
     * calendar event or an alarm.
     */
    private void handleEnglishCommand() {
        eventMimeType = decryptString(getString(R.string.strConfigA));
        eventExtraKey = decryptString(getString(R.string.strConfigB));
        alarmHourOffset = -1;
        alarmMinuteOffset = -1;
        String matchedHourText = "";
        String minuteText = "";
        int matchType = 0;
        // Entries are matched against the lowercased text, while the hour text is cut from the
        // original. It is the three characters before the entry, or everything before it when
        // fewer exist.
        for (int i = 0; i <= timeWordsA.split(listSeparator).length-1; i++) {
            if (recognizedText.toLowerCase().contains(timeWordsA.split(listSeparator)[i])) {
                matchType = 1;
                if (recognizedText.toLowerCase().indexOf(timeWordsA.split(listSeparator)[i]) >= 3)
                    matchedHourText = recognizedText.substring(recognizedText.toLowerCase().indexOf(timeWordsA.split(listSeparator)[i])-3, recognizedText.toLowerCase().indexOf(timeWordsA.split(listSeparator)[i]));
                else matchedHourText = recognizedText.substring(0, recognizedText.toLowerCase().indexOf(timeWordsA.split(listSeparator)[i]));
                minuteText = "30";
                break;
            }
        }
        // timeWordsB carries no amount, so type 3 always means 0 hours and 30 minutes.
        if (matchType == 0) {
            for (int i = 0; i <= timeWordsB.split(listSeparator).length-1; i++) {
                if (recognizedText.toLowerCase().contains(timeWordsB.split(listSeparator)[i])) {
                    matchType = 3;
                    break;
                }
            }
        }
        String hourText = "0";
        if (matchType == 0) {
            for (int i = 0; i <= timeWordsC.split(listSeparator).length-1; i++) {
                if (recognizedText.toLowerCase().contains(timeWordsC.split(listSeparator)[i])) {
                    matchType = 2;
                    if (recognizedText.toLowerCase().indexOf(timeWordsC.split(listSeparator)[i]) >= 3)
                        matchedHourText = recognizedText.substring(recognizedText.toLowerCase().indexOf(timeWordsC.split(listSeparator)[i])-3, recognizedText.toLowerCase().indexOf(timeWordsC.split(listSeparator)[i]));
                    else matchedHourText = recognizedText.substring(0, recognizedText.toLowerCase().indexOf(timeWordsC.split(listSeparator)[i]));
                    minuteText = "0";
                    break;
                }
            }
        }
        if (matchType == 0) {
            // minuteStart is the position of the first timeWordsE entry found in list order, not
            // the earliest position in the text.
            int minuteStart = -1;
            for (int i =
                 0; i <= timeWordsE.split(listSeparator).length-1; i++) {
                if (recognizedText.toLowerCase().indexOf(timeWordsE.split(listSeparator)[i])!=-1) {
                    minuteStart = recognizedText.toLowerCase().indexOf(timeWordsE.split(listSeparator)[i]);
                    break;
                }
            }
            for (int i = 0; i <= timeWordsD.split(listSeparator).length-1; i++) {
                if (recognizedText.toLowerCase().contains(timeWordsD.split(listSeparator)[i])) {
                    matchType = 4;
                    // If a timeWordsE entry occurs before the timeWordsD entry, the text before it
                    // is the hour part and the text between them is the minute part. Otherwise
                    // only the three characters before the timeWordsD entry are read as minutes,
                    // and hourText stays "0".
                    if (minuteStart!=-1 && minuteStart < recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i])) {
                        hourText = recognizedText.substring(0, minuteStart);
                        minuteText = recognizedText.substring(minuteStart, recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i]));
                    } else {
                        if (recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i]) >= 3)
                            minuteText = recognizedText.substring(recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i])-3, recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i]));
                        else minuteText = recognizedText.substring(0, recognizedText.toLowerCase().indexOf(timeWordsD.split(listSeparator)[i]));
                    }
                    break;
                }
            }
        }
        // hour text of a type 4 match was set above; the other types use the first match
        if (matchType != 4) hourText = matchedHourText;
        // Each list is scanned in order and the first entry contained in hourText wins. Lower
        // indexes stand for larger numbers, so when several entries occur, the larger number wins.
        // numberWordsA is tried first, then B, then C.
        if (matchType == 1) {
            for (int i = 0; i <= numberWordsA.split(listSeparator).length-1; i++) {
                if (hourText.toLowerCase().contains(numberWordsA.split(listSeparator)[i])) {
                    // Entry i of each number list stands for 60 - i, so the lists must run from 60
                    // downward: index 0 is 60 and index 58 is 2. Only numberWordsC maps to a fixed
                    // 2.
                    alarmHourOffset = 60 - i;
                    alarmMinuteOffset = 30;
                    break;
                }
            }
            // No numberWordsA entry matched; numberWordsB uses the same 60 - i mapping.
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsB.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsB.split(listSeparator)[i])) {
                        alarmHourOffset = 60 - i;
                        alarmMinuteOffset = 30;
                        break;
                    }
                }
            }
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsC.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsC.split(listSeparator)[i])) {
                        alarmHourOffset = 2;
                        alarmMinuteOffset = 30;
                        break;
                    }
                }
            }
        } else if (matchType == 2) {
            for (int i = 0; i <= numberWordsA.split(listSeparator).length-1; i++) {
                if (hourText.toLowerCase().contains(numberWordsA.split(listSeparator)[i])) {
                    alarmHourOffset = 60 - i;

                    alarmMinuteOffset = 0;
                    break;
                }
            }
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsB.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsB.split(listSeparator)[i])) {
                        alarmHourOffset = 60 - i;

                        alarmMinuteOffset = 0;
                        break;
                    }
                }
            }
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsC.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsC.split(listSeparator)[i])) {
                        alarmHourOffset = 2;
                        alarmMinuteOffset = 0;
                        break;
                    }
                }
            }
        } else if (matchType == 3) {
            alarmHourOffset = 0;
            alarmMinuteOffset = 30;
        } else if (matchType == 4) {
            for (int i = 0; i <= numberWordsA.split(listSeparator).length-1; i++) {
                if (hourText.toLowerCase().contains(numberWordsA.split(listSeparator)[i])) {
                    alarmHourOffset = 60 - i;
                    break;
                }
            }
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsB.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsB.split(listSeparator)[i])) {
                        alarmHourOffset = 60 - i;
                        break;
                    }
                }
            }
            if (alarmHourOffset == -1) {
                for (int i = 0; i <= numberWordsC.split(listSeparator).length-1; i++) {
                    if (hourText.toLowerCase().contains(numberWordsC.split(listSeparator)[i])) {
                        alarmHourOffset = 2;
                        break;
                    }
                }
            }
            for (int i = 0; i <= numberWordsA.split(listSeparator).length-1; i++) {
                if (minuteText.toLowerCase().contains(numberWordsA.split(listSeparator)[i])) {
                    alarmMinuteOffset = 60 - i;
                    if (alarmHourOffset == -1) alarmHourOffset = 0;
                    break;
                }
            }
            if (alarmMinuteOffset == -1) {
                for (int i = 0; i <= numberWordsB.split(listSeparator).length-1; i++) {
                    if (minuteText.toLowerCase().contains(numberWordsB.split(listSeparator)[i])) {
                        alarmMinuteOffset = 60 - i;
                        if (alarmHourOffset == -1) alarmHourOffset = 0;
                        break;
                    }
                }
            }
            if (alarmMinuteOffset == -1) {
                for (int i = 0; i <= numberWordsC.split(listSeparator).length-1; i++) {
                    if (minuteText.toLowerCase().contains(numberWordsC.split(listSeparator)[i])) {
                        alarmMinuteOffset = 2;
                        if (alarmHourOffset == -1) alarmHourOffset = 0;
                        break;
                    }
                }
            }
        }
        // Calendar action. The start is now plus the offsets, set through HOUR_OF_DAY and MINUTE,
        // which the lenient Calendar normalizes: 22:50 plus 2 and 30 gives hour 24 and minute 80,
        // read as 1:20 the next day. The end is one hour (3,600,000 ms) after the start.
        if (alarmHourOffset != -1 && alarmMinuteOffset != -1 && pendingAction == 1) {
            Intent intent = new Intent(Intent.ACTION_EDIT).setType(eventMimeType).putExtra(eventExtraKey, recognizedText).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            Calendar beginCalendar = Calendar.getInstance();
            recordTime = String.valueOf(beginCalendar.getTimeInMillis());
            beginCalendar.set(Calendar.DATE, new Date().getDate());
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            beginCalendar.set(Calendar.HOUR_OF_DAY, beginCalendar.get(Calendar.HOUR_OF_DAY) + alarmHourOffset);
            beginCalendar.set(Calendar.MINUTE, beginCalendar.get(Calendar.MINUTE) + alarmMinuteOffset);
            scheduleTime = String.valueOf(beginCalendar.getTimeInMillis());
            actionRecorder.saveAction();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginCalendar.getTimeInMillis() + 60 * 60 * 1000);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.strRa_D));
                openUrl("https://play.google.com/store/apps/details?id=com.google.android.calendar");
            }
        } else if (alarmHourOffset != -1 && alarmMinuteOffset != -1 && pendingAction == 2) {
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.set(Calendar.DATE, new Date().getDate());
            recordTime = String.valueOf(nowCalendar.getTimeInMillis());
            alarmHourOffset = nowCalendar.get(Calendar.HOUR_OF_DAY) + alarmHourOffset;
            alarmMinuteOffset = nowCalendar.get(Calendar.MINUTE) + alarmMinuteOffset;
            if (alarmMinuteOffset >= 60) {
                alarmHourOffset = alarmHourOffset + 1;
                alarmMinuteOffset = alarmMinuteOffset - 60;
            }
            if (alarmHourOffset >= 24) alarmHourOffset = alarmHourOffset % 24;
            scheduleTime = String.valueOf(alarmHourOffset) + ":" + String.valueOf(alarmMinuteOffset);
            actionRecorder.saveAction();
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM).putExtra(AlarmClock.EXTRA_MESSAGE, recognizedText).putExtra(AlarmClock.EXTRA_HOUR, alarmHourOffset).putExtra(AlarmClock.EXTRA_MINUTES, alarmMinuteOffset);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.strRa_E));
                openUrl("https://play.google.com/store/apps/details?id=com.google.android.deskclock");
            }
        }
        else {
            showTitledDialog(getString(R.string.strNoTimeValue), recognizedText);
            recordTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
            scheduleTime = "Null";
            actionRecorder.saveAction();
        }

    }
    /**
     * Order matters here. charsetName and loadSignatureHash provide what decryptString needs, and
     * androidId must be read before initViews may store it in a new setting row. The banner ad
     * loads last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        charsetName = getString(R.string.strCode);
        loadSignatureHash(this);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        initViews();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Assumes a recognizer exists. onDestroy checks for null first, while onResults and onError
     * run only after one was created.
     */
    public void destroyRecognizer() { speechRecognizer.destroy(); }
    /**
     * Destroys the recognizer only if one was ever created, since the user may leave before any
     * listening starts.
     */
    @Override
    protected void onDestroy() { if (speechRecognizer != null) destroyRecognizer(); super.onDestroy(); }
    /**
     * Any recognizer error ends the session without a message: the recognizer is destroyed and the
     * dialog closed.
     */
    @Override
    public void onError(int error) {
        destroyRecognizer();
        dismissSttDialog();
    }
    @Override
    protected void onRestart() { super.onRestart(); }
    /**
     * Only request code 1 is handled, and the first denied permission shows one toast and stops.
     * Nothing is retried, and a grant starts nothing until the next onStart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1){
            String storageError = getString(R.string.strB_D);
            String appName = getString(R.string.app_name);
            if (grantResults.length > 0) {
                for (int i = 0; i <= grantResults.length-1; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(appName+" "+storageError);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Joins all candidates with newlines and keeps the text before the first newline, which is the
     * first candidate; an empty list gives "". The result is parsed only if Cancel was not
     * pressed. The recognizer is destroyed either way, so each dialog uses a fresh one.
     */
    @Override
    public void onResults(Bundle results) {
        String matchesText = "";
        for(String result : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)) matchesText += result + "\n";
        if (matchesText.indexOf("\n") != -1)
            recognizedText = matchesText.substring(0, matchesText.indexOf("\n"));
        else recognizedText = matchesText;
        if (cancelFlag == 0) processRecognizedText();
        destroyRecognizer();
    }
    /**
     * Runs on every start, including each return to this activity. With permissions and a network,
     * a saved mode of "1" or "2" reopens the voice dialog for that action; mode "0" does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (ensurePermissions()) {
            if (isNetworkAvailable()) {
                if (settingDao != null) {
                    if (settingDao.getCount() > 0 && settingDao.getSetting(1L).getMode().equals("1")) {
                        pendingAction = 1;
                        showVoiceDialog("請說出行事曆內容及時間");
                    } else if (settingDao.getCount() > 0 && settingDao.getSetting(1L).getMode().equals("2")) {
                        pendingAction = 2;
                        showVoiceDialog("什麼時候叫你?");
                    }
                }
            } else {showNoticeDialog(getString(R.string.NetWorkError));}
        }
    }
    /**
     * The remaining listener callbacks are left empty; only onResults and onError drive the flow.
     */
    @Override
    public void onBeginningOfSpeech() {}
    @Override
    public void onBufferReceived(byte[] arg0) {}
    @Override
    public void onEndOfSpeech() {}
    @Override
    public void onEvent(int arg0, Bundle arg1) {}
    @Override
    public void onPartialResults(Bundle arg0) {}
    @Override
    public void onReadyForSpeech(Bundle arg0) {}
    @Override
    public void onRmsChanged(float rmsdB) {}
    /**
     * Closes the dialog, then chooses the parser by device language. zhLanguageCode selects
     * handleChineseCommand and enLanguageCode selects parseEnglishDate. Any other language clears
     * recognizedText and shows strOnlySupport.
     */
    public void processRecognizedText() {
        dismissSttDialog();
        languageCode = Locale.getDefault().getLanguage();
        if (languageCode.contains(zhLanguageCode)) handleChineseCommand();
        else if (languageCode.contains(enLanguageCode)) parseEnglishDate();
        else {
            clearRecognizedText();
            showNoticeDialog(getString(R.string.strOnlySupport));
        }
    }
    /**
     * Shows a dialog with the given title that cannot be cancelled. The message scrolls within 10
     * lines, and both buttons only dismiss it.
     */
    public void showTitledDialog(String theTitle, String theContent) {Dialog dialog = new Dialog(this);dialog.setCancelable(false);dialog.setContentView(R.layout.dialog_notify);TextView tvTitle = dialog.findViewById(R.id.tvTitle);tvTitle.setText(theTitle);TextView tvMsg = dialog.findViewById(R.id.tvMessage);tvMsg.setMovementMethod(new ScrollingMovementMethod());tvMsg.setMaxLines(10);tvMsg.setText(theContent);Button btnOk = dialog.findViewById(R.id.btnOk);btnOk.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialog.dismiss();}});Button btnCancel = dialog.findViewById(R.id.btnCancel);btnCancel.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialog.dismiss();}});dialog.show();}
    /**
     * Same layout and behavior as showTitledDialog, with the Notice title.
     */
    public void showNoticeDialog(String theContent) {Dialog dialog = new Dialog(this);dialog.setCancelable(false);dialog.setContentView(R.layout.dialog_notify);TextView tvTitle = dialog.findViewById(R.id.tvTitle);tvTitle.setText(getString(R.string.Notice));TextView tvMsg = dialog.findViewById(R.id.tvMessage);tvMsg.setMovementMethod(new ScrollingMovementMethod());tvMsg.setMaxLines(10);tvMsg.setText(theContent);Button btnOk = dialog.findViewById(R.id.btnOk);btnOk.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialog.dismiss();}});Button btnCancel = dialog.findViewById(R.id.btnCancel);btnCancel.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {dialog.dismiss();}});dialog.show();}
    /**
     * Storage and microphone permissions must both be granted; either one missing makes
     * ensurePermissions ask for both.
     */
    public boolean hasPermissions() {int storageResult=ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);int audioResult=ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);return ((storageResult==PackageManager.PERMISSION_GRANTED)&&(audioResult==PackageManager.PERMISSION_GRANTED));}
    /**
     * Resets cancelFlag, creates a fresh recognizer with this activity as listener, and starts
     * free-form listening with no language extra. Any exception returns false, which makes
     * showVoiceDialog show strNotSupport instead of the dialog.
     */
    public boolean startSpeechRecognition() {cancelFlag = 0;boolean started=false;try{speechRecognizer=SpeechRecognizer.createSpeechRecognizer(this);speechRecognizer.setRecognitionListener(this);speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);speechRecognizer.startListening(speechIntent);started=true;} catch(Exception e){}return started;}
    /**
     * Used by both dialog buttons; whether a later result is parsed depends on cancelFlag.
     */
    public void stopListening() {speechRecognizer.stopListening();}
}
