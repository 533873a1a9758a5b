package me.galtevio.tvindosiar;

// Aapt-generated file.  Do not edit.

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="tv.indosiar.online_indonesia99.permission.C2D_MESSAGE";
  }
}
