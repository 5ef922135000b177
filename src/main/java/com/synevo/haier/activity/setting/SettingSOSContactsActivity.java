/*
 * Manages up to three SOS contacts for the signed-in user, stored through xUtils DbUtils as
 * ContactsInfo rows keyed by the user's telephone. The rows are kept in sosContactsData, and slot
 * n on screen shows the row at list position n-1 in the order findAll returns them. Each slot has
 * three layouts: normal shows a saved contact, edit holds input fields, and add is a placeholder.
 * refreshViewAndData re-queries the rows through initData and then lays out all three slots
 * through initView. It runs on every onResume and after each save or delete made from the shared
 * click listener. A contact-picker launch, its result handler and a delete-confirmation dialog sit
 * alongside, and none of them is reached from the listener or the lifecycle methods shown.
 */
package com.synevo.haier.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.bean.ContactsInfo;
import com.synevo.haier.util.Utils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.setting_sos_contacts_layout)
public class SettingSOSContactsActivity extends SettingBaseSecondActivity {

    /**
     * Created in onCreate; every query, save and delete in this activity goes through this one
     * instance.
     */
    private DbUtils dbUtils;
    /**
     * Kept as a field so the button listeners inside deleteSOSContactDialog can dismiss the dialog
     * they belong to.
     */
    private AlertDialog dialog;
    /**
     * Replaced wholesale by each findAll and may become null when the query returns null, which is
     * why every reader checks for null first; list position decides which slot a row appears in.
     */
    private List<ContactsInfo> sosContactsData = new ArrayList<ContactsInfo>();

    /**
     * Shows how many rows the user has, out of three, and is set by initData.
     */
    @ViewInject(R.id.contacts_number_textview)
    private TextView contacts_number_textview;

    /**
     * For each slot, initView makes exactly one of the normal, edit and add layouts visible; the
     * click listener swaps a slot to its edit layout on demand.
     */
    @ViewInject(R.id.sos_contact_1_normal_status_layout)
    private LinearLayout sos_contact_1_normal_status_layout;

    @ViewInject(R.id.sos_contact_1_edit_status_layout)
    private LinearLayout sos_contact_1_edit_status_layout;

    @ViewInject(R.id.sos_contact_1_add_status_layout)
    private LinearLayout sos_contact_1_add_status_layout;

    @ViewInject(R.id.sos_contact_2_normal_status_layout)
    private LinearLayout sos_contact_2_normal_status_layout;

    @ViewInject(R.id.sos_contact_2_edit_status_layout)
    private LinearLayout sos_contact_2_edit_status_layout;

    @ViewInject(R.id.sos_contact_2_add_status_layout)
    private LinearLayout sos_contact_2_add_status_layout;

    @ViewInject(R.id.sos_contact_3_normal_status_layout)
    private LinearLayout sos_contact_3_normal_status_layout;

    @ViewInject(R.id.sos_contact_3_edit_status_layout)
    private LinearLayout sos_contact_3_edit_status_layout;

    @ViewInject(R.id.sos_contact_3_add_status_layout)
    private LinearLayout sos_contact_3_add_status_layout;

    // 联系人1编辑
    @ViewInject(R.id.sos_contact_1_contact_imageview)
    private ImageView sos_contact_1_contact_imageview;

    /**
     * Tapping this copies the shown name and phone into the edit fields and switches slot 1 to its
     * edit layout.
     */
    @ViewInject(R.id.sos_contact_1_edit_imageview)
    private ImageView sos_contact_1_edit_imageview;

    /**
     * Read on confirm; their contents decide between save, warning and delete.
     */
    @ViewInject(R.id.sos_contact_1_name_edittext)
    private EditText sos_contact_1_name_edittext;

    @ViewInject(R.id.sos_contact_1_phone_edittext)
    private EditText sos_contact_1_phone_edittext;

    /**
     * Filled by initView from the saved row and used as the prefill source when editing begins.
     */
    @ViewInject(R.id.sos_contact_1_name_textview)
    private TextView sos_contact_1_name_textview;

    @ViewInject(R.id.sos_contact_1_phone_textview)
    private TextView sos_contact_1_phone_textview;

    /**
     * Slot 2 views mirror slot 1, with the confirm and delete logic targeting list index 1.
     */
    @ViewInject(R.id.sos_contact_2_contact_imageview)
    private ImageView sos_contact_2_contact_imageview;

    @ViewInject(R.id.sos_contact_2_edit_imageview)
    private ImageView sos_contact_2_edit_imageview;

    @ViewInject(R.id.sos_contact_2_name_edittext)
    private EditText sos_contact_2_name_edittext;

    @ViewInject(R.id.sos_contact_2_phone_edittext)
    private EditText sos_contact_2_phone_edittext;

    @ViewInject(R.id.sos_contact_2_name_textview)
    private TextView sos_contact_2_name_textview;

    @ViewInject(R.id.sos_contact_2_phone_textview)
    private TextView sos_contact_2_phone_textview;

    /**
     * Slot 3 views mirror slot 1, with the confirm and delete logic targeting list index 2.
     */
    @ViewInject(R.id.sos_contact_3_contact_imageview)
    private ImageView sos_contact_3_contact_imageview;

    @ViewInject(R.id.sos_contact_3_edit_imageview)
    private ImageView sos_contact_3_edit_imageview;

    @ViewInject(R.id.sos_contact_3_name_edittext)
    private EditText sos_contact_3_name_edittext;

    @ViewInject(R.id.sos_contact_3_phone_edittext)
    private EditText sos_contact_3_phone_edittext;

    @ViewInject(R.id.sos_contact_3_name_textview)
    private TextView sos_contact_3_name_textview;

    @ViewInject(R.id.sos_contact_3_phone_textview)
    private TextView sos_contact_3_phone_textview;

    /**
     * Set by initView to true when the matching slot holds a saved row and false otherwise; the
     * edit branches read it before choosing the icon.
     */
    private boolean deleteContact1Flag = false;

    private boolean deleteContact2Flag = false;

    private boolean deleteContact3Flag = false;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the picker's answer.
     */
    private final static int PICK_CONTACT = 100;

    /**
     * One listener serves all nine clickable views, and the view id picks the slot and action;
     * slot n always works on list index n-1.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Enter edit mode for slot 1, prefilling from the displayed values so an unchanged
                // confirm writes the same data back.
                case R.id.sos_contact_1_edit_imageview:
                    sos_contact_1_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_1_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_1_add_status_layout.setVisibility(View.GONE);
                    sos_contact_1_name_edittext.setText(sos_contact_1_name_textview.getText());
                    sos_contact_1_phone_edittext.setText(sos_contact_1_phone_textview.getText());
                    if (deleteContact1Flag) {
                        sos_contact_1_contact_imageview.setImageResource(R.drawable.contact_icon);
                    } else {
                        sos_contact_1_contact_imageview.setImageResource(R.drawable.contact_icon);
                    }
                    break;
                // The contact icon doubles as the confirm button, with three outcomes: both fields
                // filled saves, exactly one filled warns, and both empty deletes.
                case R.id.sos_contact_1_contact_imageview:
                    try {
                        if (!TextUtils.isEmpty(sos_contact_1_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_1_phone_edittext.getEditableText().toString())) {
                            // Re-queries rather than trusting the cached list, so index 0 is the
                            // current first row even if the data changed since the last refresh.
                            sosContactsData = dbUtils.findAll(Selector.from(ContactsInfo.class).where(
                                    "userPhone",
                                    "=",
                                    Utils.getUser(SettingSOSContactsActivity.this).getTelephone()));
                            ContactsInfo contactsInfo;
                            // With at least one row, the first row is edited in place; with none,
                            // a new row is built and tied to the user's telephone. Example: zero
                            // rows, name "A" and phone "1" produce new ContactsInfo("1", "A"),
                            // where the constructor takes phone before name.
                            if (sosContactsData != null && sosContactsData.size() > 0) {
                                contactsInfo = sosContactsData.get(0);
                                contactsInfo.setContactsName(sos_contact_1_name_edittext.getEditableText()
                                        .toString());
                                contactsInfo.setContactsPhone(sos_contact_1_phone_edittext.getEditableText()
                                        .toString());
                            } else {
                                contactsInfo = new ContactsInfo(sos_contact_1_phone_edittext.getEditableText()
                                        .toString(), sos_contact_1_name_edittext.getEditableText().toString());
                                contactsInfo.setUserPhone(Utils.getUser(SettingSOSContactsActivity.this)
                                        .getTelephone());
                            }

                            // Writes the row back; the row found by the query is updated, and a
                            // freshly built one is saved as a new row.
                            dbUtils.saveOrUpdate(contactsInfo);

                            // Re-reading and re-laying out returns the slot from edit to normal
                            // and updates the count label.
                            refreshViewAndData();
                        } else if ((TextUtils.isEmpty(sos_contact_1_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_1_phone_edittext.getEditableText().toString()))
                                || (!TextUtils.isEmpty(sos_contact_1_name_edittext.getEditableText().toString()) && TextUtils
                                        .isEmpty(sos_contact_1_phone_edittext.getEditableText().toString()))) {
                            // Exactly one of the two fields is empty, so a toast is shown, the
                            // database is left alone, and the slot stays in edit mode.
                            Utils.toast(SettingSOSContactsActivity.this, "姓名或手机号不能一个为空，一个不为空");

                        } else {// 姓名和手机号码都为空，则删除原始联系人数据库中该条数据
                            // Both fields are empty, so the row at index 0 of the list from the
                            // last refresh is deleted if one exists. Later rows then move up a
                            // position, so with three rows, clearing slot 1 leaves two rows shown
                            // in slots 1 and 2.
                            if (sosContactsData != null && sosContactsData.size() > 0) {
                                dbUtils.delete(sosContactsData.get(0));
                            }
                            refreshViewAndData();
                        }
                    } catch (DbException e) {
                        // A database failure is only printed; no refresh follows, so the slot
                        // stays in its edit layout.
                        e.printStackTrace();
                    }

                    break;
                // Opens slot 1's edit layout without prefilling; the fields keep whatever text
                // they last held.
                case R.id.sos_contact_1_add_status_layout:
                    sos_contact_1_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_1_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_1_add_status_layout.setVisibility(View.GONE);
                    break;
                case R.id.sos_contact_2_edit_imageview:
                    sos_contact_2_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_2_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_2_add_status_layout.setVisibility(View.GONE);
                    sos_contact_2_name_edittext.setText(sos_contact_2_name_textview.getText());
                    sos_contact_2_phone_edittext.setText(sos_contact_2_phone_textview.getText());
                    if (deleteContact2Flag) {
                        sos_contact_2_contact_imageview.setImageResource(R.drawable.contact_icon);
                    } else {
                        sos_contact_2_contact_imageview.setImageResource(R.drawable.contact_icon);
                    }
                    break;
                case R.id.sos_contact_2_contact_imageview:
                    try {
                        if (!TextUtils.isEmpty(sos_contact_2_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_2_phone_edittext.getEditableText().toString())) {
                            // Same flow as slot 1, but slot 2 maps to list index 1.
                            sosContactsData = dbUtils.findAll(Selector.from(ContactsInfo.class).where(
                                    "userPhone",
                                    "=",
                                    Utils.getUser(SettingSOSContactsActivity.this).getTelephone()));
                            ContactsInfo contactsInfo;
                            // Only with two or more rows does index 1 exist to edit; otherwise a
                            // new row is built for the user.
                            if (sosContactsData != null && sosContactsData.size() > 1) {
                                contactsInfo = sosContactsData.get(1);
                                contactsInfo.setContactsName(sos_contact_2_name_edittext.getEditableText()
                                        .toString());
                                contactsInfo.setContactsPhone(sos_contact_2_phone_edittext.getEditableText()
                                        .toString());
                            } else {
                                contactsInfo = new ContactsInfo(sos_contact_2_phone_edittext.getEditableText()
                                        .toString(), sos_contact_2_name_edittext.getEditableText().toString());
                                contactsInfo.setUserPhone(Utils.getUser(SettingSOSContactsActivity.this)
                                        .getTelephone());
                            }

                            dbUtils.saveOrUpdate(contactsInfo);

                            refreshViewAndData();
                        } else if ((TextUtils.isEmpty(sos_contact_2_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_2_phone_edittext.getEditableText().toString()))
                                || (!TextUtils.isEmpty(sos_contact_2_name_edittext.getEditableText().toString()) && TextUtils
                                        .isEmpty(sos_contact_2_phone_edittext.getEditableText().toString()))) {
                            Utils.toast(SettingSOSContactsActivity.this, "姓名或手机号不能一个为空，一个不为空");
                        } else {// 姓名和手机号码都为空，则删除原始联系人数据库中该条数据
                            // Deletes index 1 only when the cached list has a second row; the
                            // refresh that follows shows the shifted layout.
                            if (sosContactsData != null && sosContactsData.size() > 1) {
                                dbUtils.delete(sosContactsData.get(1));
                            }
                            refreshViewAndData();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.sos_contact_2_add_status_layout:
                    sos_contact_2_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_2_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_2_add_status_layout.setVisibility(View.GONE);
                    break;
                case R.id.sos_contact_3_edit_imageview:
                    sos_contact_3_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_3_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_3_add_status_layout.setVisibility(View.GONE);
                    sos_contact_3_name_edittext.setText(sos_contact_3_name_textview.getText());
                    sos_contact_3_phone_edittext.setText(sos_contact_3_phone_textview.getText());
                    if (deleteContact3Flag) {
                        sos_contact_3_contact_imageview.setImageResource(R.drawable.contact_icon);
                    } else {
                        sos_contact_3_contact_imageview.setImageResource(R.drawable.contact_icon);
                    }
                    break;
                case R.id.sos_contact_3_contact_imageview:
                    try {
                        if (!TextUtils.isEmpty(sos_contact_3_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_3_phone_edittext.getEditableText().toString())) {
                            // Same flow as slot 1, but slot 3 maps to list index 2.
                            sosContactsData = dbUtils.findAll(Selector.from(ContactsInfo.class).where(
                                    "userPhone",
                                    "=",
                                    Utils.getUser(SettingSOSContactsActivity.this).getTelephone()));
                            ContactsInfo contactsInfo;
                            // Needs three or more rows for index 2 to exist; with fewer, a new row
                            // is built for the user.
                            if (sosContactsData != null && sosContactsData.size() > 2) {
                                contactsInfo = sosContactsData.get(2);
                                contactsInfo.setContactsName(sos_contact_3_name_edittext.getEditableText()
                                        .toString());
                                contactsInfo.setContactsPhone(sos_contact_3_phone_edittext.getEditableText()
                                        .toString());
                            } else {
                                contactsInfo = new ContactsInfo(sos_contact_3_phone_edittext.getEditableText()
                                        .toString(), sos_contact_3_name_edittext.getEditableText().toString());
                                contactsInfo.setUserPhone(Utils.getUser(SettingSOSContactsActivity.this)
                                        .getTelephone());
                            }

                            dbUtils.saveOrUpdate(contactsInfo);

                            refreshViewAndData();
                        } else if ((TextUtils.isEmpty(sos_contact_3_name_edittext.getEditableText().toString())
                                && !TextUtils.isEmpty(sos_contact_3_phone_edittext.getEditableText().toString()))
                                || (!TextUtils.isEmpty(sos_contact_3_name_edittext.getEditableText().toString()) && TextUtils
                                        .isEmpty(sos_contact_3_phone_edittext.getEditableText().toString()))) {
                            Utils.toast(SettingSOSContactsActivity.this, "姓名或手机号不能一个为空，一个不为空");

                        } else {// 姓名和手机号码都为空，则删除原始联系人数据库中该条数据
                            // Deletes the third cached row if present, then refreshes.
                            if (sosContactsData != null && sosContactsData.size() > 2) {
                                dbUtils.delete(sosContactsData.get(2));
                            }
                            refreshViewAndData();
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.sos_contact_3_add_status_layout:
                    sos_contact_3_normal_status_layout.setVisibility(View.GONE);
                    sos_contact_3_edit_status_layout.setVisibility(View.VISIBLE);
                    sos_contact_3_add_status_layout.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede the listener registrations below, since it sets the content view and fills
        // every injected field they dereference.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        // Opens the default xUtils database for this context; it must exist before onResume
        // triggers the first query.
        dbUtils = DbUtils.create(this);

        setTitle(R.string.sos_contacts);

        // The add placeholders are clickable so an empty slot can be opened straight into edit
        // mode.
        sos_contact_1_add_status_layout.setOnClickListener(listener);
        sos_contact_2_add_status_layout.setOnClickListener(listener);
        sos_contact_3_add_status_layout.setOnClickListener(listener);

        // The edit icon starts editing and the contact icon confirms, for each of the three slots.
        sos_contact_1_edit_imageview.setOnClickListener(listener);
        sos_contact_1_contact_imageview.setOnClickListener(listener);
        sos_contact_2_edit_imageview.setOnClickListener(listener);
        sos_contact_2_contact_imageview.setOnClickListener(listener);
        sos_contact_3_edit_imageview.setOnClickListener(listener);
        sos_contact_3_contact_imageview.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume keeps the slots in step with the database, including when
        // returning from another screen.
        super.onResume();
        // 初始化数据
        refreshViewAndData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads the current user's rows into sosContactsData and sets the count label; initView
        // depends on the list this leaves behind.
        try {

            // Filters on the userPhone column equal to the signed-in user's telephone, so each
            // user sees only their own contacts.
            sosContactsData = dbUtils.findAll(Selector.from(ContactsInfo.class).where("userPhone", "=",
                    Utils.getUser(SettingSOSContactsActivity.this).getTelephone()));
            if (sosContactsData != null) {
                // The label counts rows out of three; any size above three is also shown as 3/3.
                switch (sosContactsData.size()) {
                    case 0:
                        contacts_number_textview.setText("联系人(0/3)");
                        break;
                    case 1:
                        contacts_number_textview.setText("联系人(1/3)");
                        break;
                    case 2:
                        contacts_number_textview.setText("联系人(2/3)");
                        break;
                    case 3:
                        contacts_number_textview.setText("联系人(3/3)");
                        break;
                    default:
                        contacts_number_textview.setText("联系人(3/3)");
                        break;
                }
            } else {
                // A null result is treated as zero contacts.
                contacts_number_textview.setText("联系人(0/3)");
            }
        } catch (DbException e) {
            e.printStackTrace();
            // On a database error the label reads 0/3, but sosContactsData keeps the list from the
            // previous load because the assignment never happened.
            contacts_number_textview.setText("联系人(0/3)");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {

        // Reads the list left by initData; null or empty shows all three add placeholders and
        // clears every flag.
        if (sosContactsData == null || sosContactsData.size() == 0) {//0个联系人
            sos_contact_1_normal_status_layout.setVisibility(View.GONE);
            sos_contact_1_edit_status_layout.setVisibility(View.GONE);
            sos_contact_1_add_status_layout.setVisibility(View.VISIBLE);

            sos_contact_2_normal_status_layout.setVisibility(View.GONE);
            sos_contact_2_edit_status_layout.setVisibility(View.GONE);
            sos_contact_2_add_status_layout.setVisibility(View.VISIBLE);

            sos_contact_3_normal_status_layout.setVisibility(View.GONE);
            sos_contact_3_edit_status_layout.setVisibility(View.GONE);
            sos_contact_3_add_status_layout.setVisibility(View.VISIBLE);

            deleteContact1Flag = false;
            deleteContact2Flag = false;
            deleteContact3Flag = false;
        } else if (sosContactsData.size() == 3) {//3个联系人
            sos_contact_1_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_1_edit_status_layout.setVisibility(View.GONE);
            sos_contact_1_add_status_layout.setVisibility(View.GONE);

            sos_contact_2_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_2_edit_status_layout.setVisibility(View.GONE);
            sos_contact_2_add_status_layout.setVisibility(View.GONE);

            sos_contact_3_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_3_edit_status_layout.setVisibility(View.GONE);
            sos_contact_3_add_status_layout.setVisibility(View.GONE);

            sos_contact_1_name_textview.setText(sosContactsData.get(0).getContactsName());
            sos_contact_1_phone_textview.setText(sosContactsData.get(0).getContactsPhone());

            sos_contact_2_name_textview.setText(sosContactsData.get(1).getContactsName());
            sos_contact_2_phone_textview.setText(sosContactsData.get(1).getContactsPhone());

            sos_contact_3_name_textview.setText(sosContactsData.get(2).getContactsName());
            sos_contact_3_phone_textview.setText(sosContactsData.get(2).getContactsPhone());

            deleteContact1Flag = true;
            deleteContact2Flag = true;
            deleteContact3Flag = true;
        } else if (sosContactsData.size() == 2) {//2个联系人
            sos_contact_1_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_1_edit_status_layout.setVisibility(View.GONE);
            sos_contact_1_add_status_layout.setVisibility(View.GONE);

            sos_contact_2_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_2_edit_status_layout.setVisibility(View.GONE);
            sos_contact_2_add_status_layout.setVisibility(View.GONE);

            sos_contact_3_normal_status_layout.setVisibility(View.GONE);
            sos_contact_3_edit_status_layout.setVisibility(View.GONE);
            sos_contact_3_add_status_layout.setVisibility(View.VISIBLE);

            sos_contact_1_name_textview.setText(sosContactsData.get(0).getContactsName());
            sos_contact_1_phone_textview.setText(sosContactsData.get(0).getContactsPhone());

            sos_contact_2_name_textview.setText(sosContactsData.get(1).getContactsName());
            sos_contact_2_phone_textview.setText(sosContactsData.get(1).getContactsPhone());

            deleteContact1Flag = true;
            deleteContact2Flag = true;
            deleteContact3Flag = false;
        } else {//1个联系人
            // Reached for one row and for any size other than 0, 2 or 3, so a list of four or more
            // would show only its first row here.
            sos_contact_1_normal_status_layout.setVisibility(View.VISIBLE);
            sos_contact_1_edit_status_layout.setVisibility(View.GONE);
            sos_contact_1_add_status_layout.setVisibility(View.GONE);

            sos_contact_2_normal_status_layout.setVisibility(View.GONE);
            sos_contact_2_edit_status_layout.setVisibility(View.GONE);
            sos_contact_2_add_status_layout.setVisibility(View.VISIBLE);

            sos_contact_3_normal_status_layout.setVisibility(View.GONE);
            sos_contact_3_edit_status_layout.setVisibility(View.GONE);
            sos_contact_3_add_status_layout.setVisibility(View.VISIBLE);

            sos_contact_1_name_textview.setText(sosContactsData.get(0).getContactsName());
            sos_contact_1_phone_textview.setText(sosContactsData.get(0).getContactsPhone());

            // Only slot 1 holds data in this branch, so only its flag is set.
            deleteContact1Flag = true;
            deleteContact2Flag = false;
            deleteContact3Flag = false;

        }

    }

    /**
     * 初始化数据并刷新界面显示
     */
    private void refreshViewAndData() {
        // initData must run first, because initView lays out the slots from the list it assigns.
        initData();
        initView();

    }

    private void selecteContacts() {
        // Opens the system contact picker; the choice returns to onActivityResult tagged with
        // PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
    }

    // 处理选择联系人
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);

        // Only the PICK_CONTACT request is handled; other request codes fall through untouched.
        switch (reqCode) {
            case PICK_CONTACT:// 选择联系人完成
                // A cancelled pick leaves data unset, so the URI is read only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // Queries the picked contact's URI with every column; managedQuery ties the
                    // cursor's lifecycle to this activity.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // Reads the display name and the has-phone-number column of the first row when
                    // the cursor is not empty.
                    if (c.moveToFirst()) {
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    }

                }
                break;
            default:
                break;
        }

    }

    private void deleteSOSContactDialog() {
        // Builds a full-width confirmation dialog from a custom layout; back and outside taps are
        // both disabled, so the user leaves it only through one of its two buttons.
        dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView on the window, because showing an AlertDialog
        // installs its own content, which would replace a view set earlier.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.delete_sos_contact_dialog);
        // 避免出现黑框状态
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置显示属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the dialog to the screen width while its height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView view1 = (TextView) window.findViewById(R.id.message);
        TextView view2 = (TextView) window.findViewById(R.id.message2);

        Button okButton = (Button) window.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both the OK and cancel buttons only dismiss the dialog; neither one touches the
                // database.
                dialog.dismiss();

            }
        });
        Button cancelButton = (Button) window.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
    }

}
