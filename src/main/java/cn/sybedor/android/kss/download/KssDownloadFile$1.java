package cn.sybedor.android.kss.download;

class KssDownloadFile_1 extends KssDownloadFile {
}
