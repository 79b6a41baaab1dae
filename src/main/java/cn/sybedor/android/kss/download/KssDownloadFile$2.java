package cn.sybedor.android.kss.download;

class KssDownloadFile_2 extends KssDownloadFile {
}
