package com.syvitro.theme.task;

/**
 * Dialog id constants; values must stay distinct.
 */
public interface IDBConstantURL {

    public int DIALOG_LOSE_CONNECTION = 1;// Mat ket noi
    public int DIALOG_EMPTY = 2;// RONG
    public int DIALOG_QUIT_APPLICATION = 8;// Thoat ung dung
    public int DIALOG_SEVER_ERROR = 19;//Sever error
}
