package app.vdr;

// vdr数据
public class VdrData {
}
