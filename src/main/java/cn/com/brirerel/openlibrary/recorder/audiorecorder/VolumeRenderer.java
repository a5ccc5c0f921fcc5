/*
 * Turns a volume reading into one of four fixed levels and writes it to the first slot of both
 * given arrays.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder;

public class VolumeRenderer extends com.cleveroad.audiovisualization.a_2<Float> {

    public void startRendering(){
        try{
            d();
        }catch(Exception e){}

    }

    @Override
    protected void a(Float m_value, int frameNumberInCycle, float[] m_model, float[] m_view) {
        // Divides by 100, then buckets: 65 gives 0.65 and so 0.6, while 50 or less gives 0.
        Float maxVolume=m_value/100;
        if(maxVolume<=0.5){
            maxVolume=0.0f;
        }else if(maxVolume>0.5&&maxVolume<=0.6){
            maxVolume=0.2f;
        }else if(maxVolume>0.6&&maxVolume<=0.7){
            maxVolume=0.6f;
        }else if(maxVolume>0.7){
            maxVolume=1.0f;
        }

        try{
            m_model[0]=maxVolume;
            m_view[0]=maxVolume;
        }catch(Exception e){
        }
    }

}
