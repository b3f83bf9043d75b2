/*
 * Plain record linking one widget ID to its chosen city ID and style.
 */
package comm.rame.weatherrain;

class WidgetInfo {
    int widgetId;
    int cityId;
    int style;

    WidgetInfo(int widgetId, int cityId, int style)
    {
        this.widgetId = widgetId;
        this.cityId = cityId;
        this.style = style;
    }
}
