package app.data;

public interface BandData {
}
