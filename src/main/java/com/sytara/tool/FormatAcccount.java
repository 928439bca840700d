/*
 * Validates form input for login, registration, password recovery, password change and account
 * binding before anything is sent. Each check method walks its fields in a fixed order, shows a
 * toast for the first rule that fails, using a string resource looked up by name through
 * SytaraGetView, and returns false; it returns true only when every rule passes. Accounts must be
 * 3 to 32 characters and passwords 6 to 20, and email fields go through isEmailFormat. A null
 * context makes every check method return false without any toast.
 */
package com.sytara.tool;

import android.content.Context;

import com.sytara.view.SytaraGetView;
import com.sytara.view.ShowUI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatAcccount {


    /**
     * Login order: empty account, empty password, account length, password length. For example
     * account "ab" with password "secret1" fails on the account length and shows
     * login_code_checkaccount, while "abc" with "12345" passes the account rule and fails on the
     * password. Only one toast is shown per call.
     */
    public  static Boolean checkAccountMSG(Context context, String account, String pw){
        Boolean isok = false;
        if (context != null && !context.equals("")) {
            // An empty account is reported before anything about the password is looked at.
            if (account == null || account.equals("")) {
                ShowUI.Toast(context,
                        SytaraGetView.findStringByName(context, "login_code_account_empty"));
            } else {
                // In the login form an empty password is reported before the account length, so
                // account "ab" with no password shows login_code_password_empty rather than the
                // length message.
                if (pw == null || pw.equals("")) {
                    ShowUI.Toast(context,
                            SytaraGetView.findStringByName(context,
                                    "login_code_password_empty"));
                } else {
                    // Lengths are counted in chars and both bounds are inclusive: 3 and 32
                    // characters pass, 2 and 33 fail.
                    if (account.length() < 3 || account.length() > 32) {
                        ShowUI.Toast(context,
                                SytaraGetView.findStringByName(context, "login_code_checkaccount"));
                    } else {
                        // pw is already non-empty here; "12345" (5 chars) fails, "123456" passes,
                        // and 21 chars fails.
                        if (pw == null || pw.length() < 6 || pw.length() > 20) {
                            ShowUI.Toast(context,
                                    SytaraGetView.findStringByName(context,
                                            "login_code_checkapassword"));
                        } else {
                            // Only reached when all four checks passed; every other path returns
                            // false after its toast.
                            isok = true;
                        }
                    }

                }
            }
        }

        return isok;
    }

    /**
     * Registration order: empty account, account length, empty password, password length, empty
     * repeat, repeat length, password equals repeat, empty email, email format. The first failure
     * wins, so an empty email is only reported once both passwords are valid and identical.
     */
    public  static Boolean checkRegisterAccountMSG(Context context, String account, String pw,
                                                   String   reppw,String   email)
    {
        Boolean isok = false;
        if (context != null && !context.equals("")) {
            if (account == null || account.equals("")) {
                ShowUI.Toast(context,
                        SytaraGetView.findStringByName(context, "register_code_account_empty"));
            } else {
                // Unlike login, the account length is checked here before the password is looked
                // at.
                if (account.length() < 3 || account.length() > 32) {
                    ShowUI.Toast(context,
                            SytaraGetView.findStringByName(context, "register_code_checkaccount"));
                } else {
                    if (pw == null || pw.equals("")) {
                        ShowUI.Toast(context,
                                SytaraGetView.findStringByName(context,
                                        "register_code_password_empty"));
                    } else {
                        if (pw == null || pw.length() < 6 || pw.length() > 20) {
                            ShowUI.Toast(context,
                                    SytaraGetView.findStringByName(context,
                                            "register_code_checkapassword"));
                        } else {

                            // The repeat has its own emptiness and 6 to 20 length checks; a repeat
                            // that is too short shows the same register_code_checkapassword
                            // message as a short password.
                            if (reppw == null || reppw.equals("")) {
                                ShowUI.Toast(context,
                                        SytaraGetView.findStringByName(context,
                                                "register_code_reppassword_empty"));
                            } else {
                                if (reppw == null || reppw.length() < 6 || reppw.length() > 20) {
                                    ShowUI.Toast(context,
                                            SytaraGetView.findStringByName(context,
                                                    "register_code_checkapassword"));
                                } else {
                                    // Both strings already passed the length rule; the comparison
                                    // is case-sensitive, so "Secret1" against "secret1" shows
                                    // register_code_checkpwrep.
                                    if(pw.equals(reppw)){
                                       if (email == null || email.equals("")){
                                           ShowUI.Toast(context,
                                                   SytaraGetView.findStringByName(context,
                                                           "register_code_email_empty"));
                                       }else{
                                           if(!isEmailFormat(email)){
                                               ShowUI.Toast(context,
                                                       SytaraGetView.findStringByName(context,
                                                               "register_code_checkemail"));
                                           }else{
                                               // The only place this method yields true, after all
                                               // nine rules passed.
                                               isok = true;
                                           }
                                       }
                                    }else{
                                        ShowUI.Toast(context,
                                                SytaraGetView.findStringByName(context,
                                                        "register_code_checkpwrep"));
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }

        return isok;
    }

    /**
     * Returns false for null. Otherwise the whole string must match, since the pattern is anchored
     * with ^ and $ and no multiline flag is set, so find() cannot succeed on a substring.
     */
    public static boolean isEmailFormat(String email){
        boolean isEmail = true;
        final String regex = "^([a-z0-9A-Z][a-z0-9A-Z_\\-\\.]+)@([a-z0-9][a-z0-9\\.\\-_]{0,20})\\.([a-z]{2,4})$";
        final Pattern pattern = Pattern.compile(regex);
        if(email==null){
            isEmail = false;
        }else{
            final Matcher mat = pattern.matcher(email);
            if (!mat.find()) {
                isEmail = false;
            }
        }
        return isEmail;
    }

    /**
     * Recovery order: empty account, empty email, account length, email format. Both fields are
     * checked for emptiness before any format rule, so an empty account with a badly formed email
     * shows only getpassword_code_account_empty.
     */
    public  static Boolean getPasswordCheckAccountMSG(Context context, String account,
                                                      String email){
        Boolean isok = false;
        if (context != null && !context.equals("")) {
            if (account == null || account.equals("")) {
                ShowUI.Toast(context,
                        SytaraGetView.findStringByName(context, "getpassword_code_account_empty"));
            }else{
                if(email == null || email.equals("")){
                    ShowUI.Toast(context,
                            SytaraGetView.findStringByName(context, "getpassword_code_email_empty"));
                }else{
                    // Same inclusive 3 to 32 account rule as the other forms.
                    if (account.length() < 3 || account.length() > 32) {
                        ShowUI.Toast(context,
                                SytaraGetView.findStringByName(context, "getpassword_code_account_fomat"));
                    }else{
                        if(!isEmailFormat(email)){
                            ShowUI.Toast(context,
                                    SytaraGetView.findStringByName(context, "getpassword_code_email_fomat"));
                        }else{
                            isok = true;
                        }
                    }

                }
            }

        }
        return isok;
    }

    /**
     * Password change order: empty account, account length, empty old password, old password
     * length, empty new password, new password length, new equals repeat, empty repeat. The repeat
     * has no length check of its own; it must equal the new password, which has already passed 6
     * to 20.
     */
    public  static Boolean checkUpdatePasswordAccountMSG(Context context, String account, String opw,
                                                   String   pw,String   reppw)
    {
        Boolean isok = false;
        if (context != null && !context.equals("")) {
            if (account == null || account.equals("")) {
                ShowUI.Toast(context,
                        SytaraGetView.findStringByName(context, "updatepassword_code_account_empty"));
            } else {
                if (account.length() < 3 || account.length() > 32) {
                    ShowUI.Toast(context,
                            SytaraGetView.findStringByName(context, "updatepassword_code_account_format"));
                } else {
                    if (opw == null || opw.equals("")) {
                        ShowUI.Toast(context,
                                SytaraGetView.findStringByName(context,
                                        "updatepassword_code_oldpasswod_empty"));
                    } else {
                        // Old and new passwords share the updatepassword_code_password_format
                        // message, so the toast does not say which of the two is out of range.
                        if (opw == null || opw.length() < 6 || opw.length() > 20) {
                            ShowUI.Toast(context,
                                    SytaraGetView.findStringByName(context,
                                            "updatepassword_code_password_format"));
                        } else {
                                if (pw == null || pw.equals("")) {
                                    ShowUI.Toast(context,
                                            SytaraGetView.findStringByName(context,
                                                    "updatepassword_code_newpassword_empty"));
                                } else {
                                    if (pw == null || pw.length() < 6 || pw.length() > 20) {
                                        ShowUI.Toast(context,
                                                SytaraGetView.findStringByName(context,
                                                        "updatepassword_code_password_format"));
                                    } else {
                                        // pw is non-null here, so a null or empty repeat fails
                                        // this equals test and shows the mismatch message.
                                        if(!pw.equals(reppw)){
                                               ShowUI.Toast(context,
                                                       SytaraGetView.findStringByName(context,
                                                               "updatepassword_code_pwnoeqrepw_empty"));
                                        }else{
                                            if (reppw == null || reppw.equals("")){
                                                ShowUI.Toast(context,
                                                        SytaraGetView.findStringByName(context,
                                                                "updatepassword_code_reppassword_empty"));
                                            }else{
                                                isok = true;
                                            }
                                        }
                                    }
                                }

                        }
                    }

                }
            }
        }

        return isok;
    }


    /**
     * Binding uses the same order and limits as registration: account, password, repeat, match,
     * then email, with accountbing_ resource names.
     */
    public  static Boolean checkBandAccountMSG(Context context, String account, String pw,
                                                   String   reppw,String   email)
    {
        Boolean isok = false;
        if (context != null && !context.equals("")) {
            if (account == null || account.equals("")) {
                ShowUI.Toast(context,
                        SytaraGetView.findStringByName(context, "accountbing_code_account_empty"));
            } else {
                if (account.length() < 3 || account.length() > 32) {
                    ShowUI.Toast(context,
                            SytaraGetView.findStringByName(context, "accountbing_code_account_format"));
                } else {
                    // An empty password shows accountbing_code_pwnoeqrepw_empty, the same resource
                    // used below for a mismatched repeat, while an empty repeat shows
                    // accountbing_code_passwod_empty.
                    if (pw == null || pw.equals("")) {
                        ShowUI.Toast(context,
                                SytaraGetView.findStringByName(context,
                                        "accountbing_code_pwnoeqrepw_empty"));
                    } else {
                        if (pw == null || pw.length() < 6 || pw.length() > 20) {
                            ShowUI.Toast(context,
                                    SytaraGetView.findStringByName(context,
                                            "accountbing_code_password_format"));
                        } else {

                            if (reppw == null || reppw.equals("")) {
                                ShowUI.Toast(context,
                                        SytaraGetView.findStringByName(context,
                                                "accountbing_code_passwod_empty"));
                            } else {
                                if (reppw == null || reppw.length() < 6 || reppw.length() > 20) {
                                    ShowUI.Toast(context,
                                            SytaraGetView.findStringByName(context,
                                                    "accountbing_code_password_format"));
                                } else {
                                    // Case-sensitive comparison, reached only after both strings
                                    // are 6 to 20 characters long.
                                    if(pw.equals(reppw)){
                                       if (email == null || email.equals("")){
                                           ShowUI.Toast(context,
                                                   SytaraGetView.findStringByName(context,
                                                           "accountbing_code_email_empty"));
                                       }else{
                                           if(!isEmailFormat(email)){
                                               ShowUI.Toast(context,
                                                       SytaraGetView.findStringByName(context,
                                                               "accountbing_code_email_format"));
                                           }else{
                                               // True only after the email passed isEmailFormat;
                                               // every earlier failure leaves false.
                                               isok = true;
                                           }
                                       }
                                    }else{
                                        ShowUI.Toast(context,
                                                SytaraGetView.findStringByName(context,
                                                        "accountbing_code_pwnoeqrepw_empty"));
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }

        return isok;
    }

}
