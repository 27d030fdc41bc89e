javascript:(function(){try{var items=document.querySelectorAll('PRISARIO_AD_MARK');for(var i=0;i<items.length;i++){items[i].style.setProperty('display','none','important');}}catch(e){}})();
