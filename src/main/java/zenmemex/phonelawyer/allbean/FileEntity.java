package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

public class FileEntity implements Serializable {
}
