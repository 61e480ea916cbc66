package model;

public class CrossTabSetting {
}
